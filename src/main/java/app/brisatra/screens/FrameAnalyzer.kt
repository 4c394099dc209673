package app.brisatra.screens

import android.renderscript.RenderScript
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

internal class FrameAnalyzer(private val renderScript: RenderScript) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        // The image is converted first, because it is closed right after.
        val bitmap = YuvToBitmapConverter(image, renderScript)
        
        // we don't need the camera image anymore so release it here
        image.close()
        DetectionHub.cameraFrameLiveData.postValue(bitmap)


        // A job is only queued once DetectionHub is initialized and a rectangle is set.
        val rectangle = if (DetectionHub.initialized) DetectionHub.detectionRectLiveData.value else null

        if (rectangle != null) {
            // hand the scaled frame off to the worker queue for processing
            val task = DetectionJob(
                bitmap,
                rectangle.scaleToFrame(bitmap),
                DetectionHub.voteQueue,
                DetectionHub.frameLiveData,
                DetectionHub.runningLiveData
            )
            DetectionHub.detectionWorker.queue.put(task)
        }
    }
}
