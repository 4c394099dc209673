/*
 * Kotlin Grouping over the Boolean votes of a DetectionVoteQueue, with each vote keyed by its own
 * value. Grouping operations therefore split the votes into true and false buckets.
 */
package app.brisatra.screens;

import com.brisatra.core.detection.mrzDetector.DetectionVoteQueue;

import java.util.Iterator;

import kotlin.collections.Grouping;

import org.jetbrains.annotations.NotNull;

public final class VoteGrouping implements Grouping<Boolean, Boolean> {
    public final Iterable votes;

    public VoteGrouping(DetectionVoteQueue votes) {
        this.votes = votes;
    }

    @NotNull
    public Iterator<Boolean> sourceIterator() {
        return votes.iterator();
    }

    /**
     * Unboxes and reboxes the vote, so a null element throws NullPointerException.
     */
    public Boolean keyOf(Boolean element) {
        return element.booleanValue();
    }
}
