/*
 * Base screen for capturing one document side. On view creation it pauses the parent scanner,
 * reports and records the side, then wires the shutter button. A tap installs a CaptureCallback as
 * the parent's frame listener; its onResult decodes and rotates the JPEG, stores it as the pending
 * scan and calls onDocumentCaptured on the UI thread, and onRetake restarts scanning.
 */
package app.brisatra.screens

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.rotate
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton
import com.brisatra.core.internal.Side

abstract class SideCaptureFragment : BaseScanFragment() {

  lateinit var document: Document

  abstract val side: Side

  abstract fun onDocumentCaptured()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    parentAFragment.pause()
    // Throws if no document is set in ScanState, so one must be chosen before this view is
    // created.
    document = BrisatraData.ScanState.document!!
    parentAFragment.onSideDetected(
      document = document,
      side = side
    )
    BrisatraData.CaptureState.side = side
    setupCaptureButton()
  }

  private fun setupCaptureButton() {
    view?.findViewById<BrisatraCameraShutterButton>(R.id.capture_button)?.setOnClickListener {
      onCaptureClicked(it)
    }
  }

  private fun onCaptureClicked(it: View) {
    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    parentAFragment.setFrameListener(CaptureCallback(this))
  }

  class CaptureCallback(private val fragment: SideCaptureFragment) : DocumentListener {
    override fun onRetake() {
      // The reset touches the parent fragment, so it runs on the UI thread.
      fragment.activity?.runOnUiThread {
        resetCaptureState(fragment)
      }
    }

    /**
     * Processing is stopped before the scan is reset and only resumed after the scan has restarted
     * and paused, with MRZ drawing switched off.
     */
    private fun resetCaptureState(fragment: SideCaptureFragment) {
      captureCount
      fragment.postStopProcessing()
      fragment.parentAFragment.reset()
      fragment.parentAFragment.setDrawMrz(false)
      fragment.parentAFragment.startScan()
      fragment.parentAFragment.pause()
      fragment.postStartProcessing()
    }

    override fun onResult(capture: CapturedImage) {
      val bitmap = BitmapFactory.decodeByteArray(
        /* data = */ capture.jpegBytes,
        /* offset = */ 0,
        /* length = */ capture.jpegBytes.size
      )

      // Applies the capture's rotationDegrees to the decoded bitmap.
      val rotated = bitmap.rotate(capture.rotationDegrees.toFloat(), true)
      captureCount
      // If the parent cannot map the bitmap's rect, the capture is dropped and onDocumentCaptured
      // is not called.
      val imageRect = fragment.parentAFragment.mapBitmapRect(rotated) ?: return
      val side = fragment.side
      val document = fragment.document
      // DocumentPickerFragment.setOnRetry later reads this pending scan for its MRZ prefix.
      BrisatraData.ScanState.pending = UnprocessedScan(rotated, side, document, imageRect)
      fragment.activity?.runOnUiThread {
        notifyCaptured(fragment)
      }
    }

    private fun notifyCaptured(fragment: SideCaptureFragment) {
      fragment.onDocumentCaptured()
    }

  }

  companion object {
    var captureCount = 0
  }
}
