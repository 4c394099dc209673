/*
 * Adds each MrzPrefixResult to DetectionHub's shared vote queue, counts equal results via
 * PrefixResultKey, and posts the most frequent one once it reaches five votes.
 */
package com.brisatra.core.detection

import app.brisatra.screens.ConsumableEvent
import app.brisatra.screens.MrzPrefixResult
import app.brisatra.screens.PrefixResultKey
import app.brisatra.screens.DetectionHub

class PrefixVoteSubscriber:(Any?)->Unit{
    override fun invoke(p1: Any?) {
        if(p1 is MrzPrefixResult){
            val resultQueue = DetectionHub.charVoteQueue
            resultQueue.add(p1)
            // Counts are rebuilt over the whole queue on every call, so five equal keys among
            // seven queued results produce a winner.
            val groupingResult = resultQueue.map { PrefixResultKey(it) }.groupingBy { it }.eachCount()
            // The most frequent result is accepted once it has at least five votes
            val votedResult = groupingResult
                .maxByOrNull { it.value }
                ?.let { (k, count) -> k.prefixResult.takeIf { count >= 5 } }

            // A winner is posted again on each later call for as long as it keeps at least five
            // votes.
            if( votedResult !== null){
                DetectionHub.consumableResultLiveData.postValue(ConsumableEvent(votedResult))
            }
        }
    }
}
