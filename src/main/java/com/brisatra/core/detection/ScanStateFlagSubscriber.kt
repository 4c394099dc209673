/*
 * Clears DetectionHub's pending result whenever a Boolean arrives and ignores all other values.
 */
package com.brisatra.core.detection

import app.brisatra.screens.DetectionHub

class ScanStateFlagSubscriber: (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if(p1 is Boolean){
            if(p1){
                synchronized(DetectionHub.stateHolder) {}
            }
            // Nothing is posted when the pending value is already null.
            if(DetectionHub.pendingResultLiveData.value != null){
                DetectionHub.pendingResultLiveData.postValue(null)
            }
        }
    }
}
