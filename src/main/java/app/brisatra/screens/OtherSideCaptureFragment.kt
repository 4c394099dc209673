/*
 * Drives capture of the document side opposite the one in the shared BrisatraData capture state,
 * working through a parent scan fragment. On view creation it stores its side globally and starts
 * scanning. If cropped images are required, it shows the earlier capture beside an outline bitmap
 * with this side's zones; otherwise it reports the side at once. A shutter tap installs a
 * CaptureResultHandler, which saves the next capture as a pending scan and fires the view model's
 * dismiss callback.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.rotate
import com.brisatra.core.extensions.withRoundedCorners
import com.brisatra.core.flow.views.flowA.a9.CardFlipListener
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton
import com.brisatra.core.internal.Side
import com.brisatra.core.utils.CycleTimer

class OtherSideCaptureFragment : BaseScanFragment() {
  private var cameraBinding: CameraBinding? = null
  internal val cycleTimer = CycleTimer(this)
  private lateinit var location: Rect
  private lateinit var viewModel: DismissAction
  /**
   * Read once when the fragment is constructed; later changes to the global side do not change it.
   */
  private val side = BrisatraData.CaptureState.side.opposite()


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_a9, container, false)
    // Tracks the id being looked up, so the exception names the first view that was not found.
    var missingId = R.id.help_picture_text
    val helpPictureText = ViewBindings.findChildViewById<TextView>(view, missingId)
    if (helpPictureText != null) {
      val root = view as ConstraintLayout
      missingId = R.id.next
      val nextButton = ViewBindings.findChildViewById<BrisatraCameraShutterButton>(view, missingId)
      if (nextButton != null) {
        cameraBinding = CameraBinding(helpPictureText, root, nextButton)
        return root
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    super.onViewCreated(view, savedInstanceState)
    // Throws NullPointerException if no view model factory has been set.
    viewModel = ViewModelProvider(
      this,
      ViewModelFactories.getViewModelFactory()
    )[DismissAction::class.java]

    // Throws NullPointerException when the base binding is null, so nothing below runs without it.
    binding?.root!!

    // Other screens reading the capture state now see the side this fragment captures.
    BrisatraData.CaptureState.side = side

    // Throws if the parent has no crop rectangle.
    location = this.parentAFragment.getCropRect()!!

    parentAFragment.startScan()
    if (BrisatraData.App.config.requireCroppedImage) {
      // Create a transparent bitmap
      val width = location.width()
      val height = location.height()
      // Sized to the crop rectangle, so the outline and zones match the scan area pixel for pixel;
      // a new ARGB_8888 bitmap starts fully transparent.
      val transparentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

      // Draw a white-stroked rounded rectangle on the transparent bitmap
      Canvas(transparentBitmap).apply {
        // Define the rectangle bounds and corner radius
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val ctx = context
        // When the fragment is detached, nothing is drawn and the bitmap stays empty.
        if (ctx != null) {
          val radiusX = ctx.resources.getDimension(R.dimen.static_document_border_radius)
          val radiusY =
            ctx.resources.getDimension(R.dimen.static_document_border_radius)

          // Set up the paint for the stroke
          val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // For example, density 2.75 gives a 22 px stroke; the stroke straddles the rectangle
            // edge, so half of it is clipped by the bitmap bounds.
            strokeWidth = (ctx.resources?.displayMetrics?.density ?: 1f) * 8 // 8dp in pixels
            color = Color.WHITE
          }

          // Draw the rounded rectangle stroke
          drawRoundRect(rect, radiusX, radiusY, paint)

          // Draw the document
          BrisatraData.ScanState.document?.let { document ->
            val context = this@OtherSideCaptureFragment.context
            if (context != null) {
              // Zones for this fragment's side fill the whole bitmap, with the blocking paint
              // built from 0.5.
              document.drawZones(
                context,
                this,
                RectF(0f, 0f, this.width.toFloat(), this.height.toFloat()),
                side,
                BlockingPaints.createBlockingPaint(context, 0.5)
              )
            }
          }
        }
      }
      // Picks the image of the side captured earlier: backImage when the opposite side is BACK,
      // frontImage otherwise.
      val preview = when (side.opposite()) {
        Side.BACK -> BrisatraData.ScanState.state.backImage
        else -> BrisatraData.ScanState.state.frontImage
      }

      // Only draw if a background bitmap exists
      preview?.let {
        val bitmapWidth = it.width
        val bitmapHeight = it.height
        // Without a context, no previews are shown and no flip listener is added.
        this.context?.let { bitmapContext ->
          this.parentAFragment.showFrontPreview(
            it.withRoundedCorners(bitmapContext.resources.getDimension(R.dimen.static_document_border_radius).toInt())
          )
          // The earlier capture goes to the front preview and the outline bitmap to the back
          // preview, both with the same corner radius.
          this.parentAFragment.showBackPreview(
            transparentBitmap.withRoundedCorners(bitmapContext.resources.getDimension(R.dimen.static_document_border_radius).toInt())
          )
          this.parentAFragment.addAnimationListener(CardFlipListener(this))
        }
      }
    } else {
      // With no cropped image needed, capture is marked complete and the document, if any, is
      // reported for this side without an outline.
      this.parentAFragment.onCaptureComplete()
      val document = BrisatraData.ScanState.document
      if (document != null) {
        this.parentAFragment.onSideDetected(document, side)
      }
    }

    cameraBinding?.hintText?.let {
      // Any other Side value leaves the hint text unchanged.
      when (side) {
        Side.FRONT -> it.text = getString(R.string.SCREEN_A_BOTTOM_STATE_SCAN_FRONT)
        Side.BACK -> it.text = getString(R.string.SCREEN_A_BOTTOM_STATE_SCAN_BACK)
        else -> {}
      }
    }

    bindShutterListener()

    postStatus(getString(R.string.SCREEN_A_HINT_TURN_OVER))
  }

  fun bindShutterListener() {
    val b = cameraBinding
    val shutter = b?.shutterButton
    if (b != null && shutter != null) {
      // Each tap installs a new CaptureResultHandler as the parent's frame listener.
      shutter.setOnClickListener { view ->
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        parentAFragment.setFrameListener(
          CaptureResultHandler(
            this
          )
        )
      }
    }
  }

  /**
   * Turns a captured frame into a pending scan for this fragment's side, or restarts scanning on
   * retake.
   */
  internal class CaptureResultHandler(val fragment: OtherSideCaptureFragment) : DocumentListener {
    override fun onResult(capture: CapturedImage) {
      // Decode the captured bytes and rotate them into a Bitmap
      val rawBitmap = BitmapFactory.decodeByteArray(capture.jpegBytes, 0, capture.jpegBytes.size)
      val bitmap: Bitmap = rawBitmap.rotate(capture.rotationDegrees.toFloat(), true)
      // If the parent cannot map a rectangle, nothing is stored and the dismiss callback does not
      // run.
      val location = fragment.parentAFragment.mapBitmapRect(bitmap) ?: return
      // Save the captured image along with its location
      val pending =
        BrisatraData.ScanState.document?.let {
          UnprocessedScan(bitmap, fragment.side, it, location)
        } ?: UnprocessedScan(bitmap, fragment.side, location)
      // Replaces any earlier pending scan.
      BrisatraData.ScanState.pending = pending

      // The dismiss callback runs on the main thread; if the fragment has no activity, it is
      // skipped.
      fragment.activity?.runOnUiThread {
        invokeCallback(fragment)
      }
    }

    private companion object {
      fun invokeCallback(fragment: OtherSideCaptureFragment) {
        // Does nothing when onDismiss is unset.
        fragment.viewModel.onDismiss?.invoke()
      }
    }

    override fun onRetake() {
      // Stop and restart preview with capture disabled, then restart processing
      fragment.parentAFragment.pause()
      fragment.parentAFragment.setDrawMrz(false)
      fragment.parentAFragment.startScan()
      fragment.parentAFragment.onCaptureComplete()
      fragment.postStartProcessing()
    }
  }

  override fun onNavigationReset() {
    // Unlike onViewCreated, which stores this fragment's side, a reset stores its opposite and
    // marks capture inactive.
    val newSide = this.side.opposite()
    BrisatraData.CaptureState.side = newSide
    BrisatraData.CaptureState.active = false
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the binding so the fragment no longer holds the destroyed views.
    this.cameraBinding = null
  }

  override fun onPause() {
    super.onPause()
    // Leaving the screen stops the parent's scanning and marks capture complete.
    this.parentAFragment.pause()
    this.parentAFragment.onCaptureComplete()
  }

  companion object {
    private var captureCount = 0
  }
}
