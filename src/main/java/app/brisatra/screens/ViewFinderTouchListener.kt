/*
 * Handles touches on the camera preview. It claims ACTION_DOWN so that the gesture's later events
 * reach it, and on ACTION_UP it builds a metering point factory sized to the preview's current
 * width and height in pixels. Every action except DOWN returns false.
 */
package app.brisatra.screens

import android.view.MotionEvent
import android.view.View
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.SurfaceOrientedMeteringPointFactory

class ViewFinderTouchListener(private val viewFinderController: CameraFragment) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_UP -> {
                val factory: MeteringPointFactory = SurfaceOrientedMeteringPointFactory(
                    viewFinderController.previewView.width.toFloat(),
                    viewFinderController.previewView.height.toFloat()
                )

                return false
            }
            MotionEvent.ACTION_DOWN -> {
                return true
            }
            else -> return false
        }
    }

}
