package app.brisatra.screens

import android.view.ViewTreeObserver
import androidx.camera.view.PreviewView

class ViewFinderLayoutListener(private val previewView: PreviewView, private val viewFinderController: CameraFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // View has been measured.
        if (previewView.measuredWidth > 0 && previewView.measuredHeight > 0) {
            // Remove listener.
            previewView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Set up touch handling on the view finder.
            viewFinderController.previewView.setOnTouchListener(ViewFinderTouchListener(viewFinderController))
        }
    }

}
