/*
 * Takes any value as an untyped callback, ignores everything but a ScanFrame, and queues a
 * classification task on DetectionHub's vote worker when a session exists and the hub is
 * initialized.
 */
package com.brisatra.core.detection

import android.util.Log
import app.brisatra.screens.MrzClassifierTask
import app.brisatra.screens.ScanFrame
import app.brisatra.screens.DetectionHub

class ClassifyFrameSubscriber:(Any?)->Unit{

    /** Queues a classification task for each located frame once the scan state is initialized. */
    override fun invoke(p1: Any?) {
        if(p1 is ScanFrame) {
            // With no current session the frame is dropped with a warning before the initialized
            // flag is even checked.
            val classifier = DetectionHub.currentSession ?: run {
                Log.w("Detector", "Classifier not initialized")
                return
            }

            if (DetectionHub.initialized)
                DetectionHub.voteWorker.queue.put(
                    MrzClassifierTask(p1, classifier, DetectionHub.prefixResultLiveData)
                )
        }
    }
}
