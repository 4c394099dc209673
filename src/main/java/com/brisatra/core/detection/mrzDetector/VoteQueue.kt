/*
 * Holds the seven newest prefix results; adding an eighth frees the oldest result's native frame
 * through NativeCharBridge.releaseFrame and then removes that result.
 */
package com.brisatra.core.detection.mrzDetector

import app.brisatra.screens.MrzPrefixResult

class VoteQueue: ArrayList<MrzPrefixResult>() {
    private val maxSize = 7

    override fun add(element: MrzPrefixResult): Boolean{
        if(super.size >= maxSize){
            val oldestVote = this.first()
            NativeCharBridge.releaseFrame(oldestVote.mrzLocation)
            this.removeFirst()
        }
        return super.add(element)
    }
}
