/*
 * Keeps at most the five newest Boolean votes, dropping the oldest when a sixth arrives through
 * add or addVote.
 */
package com.brisatra.core.detection.mrzDetector

class DetectionVoteQueue: ArrayList<Boolean>(5){
    private val maxSize = 5

    fun addVote(vote: Boolean): Boolean{
        if (super.size >= maxSize) this.removeAt(0)
        return super.add(vote)
    }

    override fun add(element: Boolean): Boolean = addVote(element)
}
