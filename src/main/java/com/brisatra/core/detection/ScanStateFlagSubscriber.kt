package com.brisatra.core.detection

import app.brisatra.screens.ScanState

class ScanStateFlagSubscriber: (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if(p1 is Boolean){
            if(p1){
                val result = ScanState.resultLiveData.value
                synchronized(ScanState.stateHolder) {}
            }
            // Checked first so no redundant null is posted; a Boolean of either value clears it.
            if(ScanState.pendingResultLiveData.value != null){
                ScanState.pendingResultLiveData.postValue(null)
            }
        }
    }
}
