/*
 * Adapts a list of PrefixResultKey values to Kotlin's Grouping, so folds such as eachCount tally
 * equal keys; for example, [a, b, a] counts a twice and b once.
 */
package app.brisatra.screens;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.Grouping;

import org.jetbrains.annotations.NotNull;

/**
 * Grouping over a list whose elements are their own keys.
 */
public final class GroupingSource implements Grouping<PrefixResultKey, PrefixResultKey> {
    public final Iterable items;

    public GroupingSource(ArrayList<PrefixResultKey> iterable) {
        this.items = iterable;
    }

    @NotNull
    public final Iterator<PrefixResultKey> sourceIterator() {
        // Each call returns a new iterator over the stored list, so the grouping can be walked
        // more than once.
        return items.iterator();
    }

    public final PrefixResultKey keyOf(PrefixResultKey element) {
        return element;
    }
}
