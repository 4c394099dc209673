/*
 * Shows the last capture with the detected document outline drawn on it, along with a retry button
 * and an optional scan-help button. onCreateView binds the views into a PreviewBinding.
 * onViewCreated fetches the CallbackPairEvent view model, styles the two paints, wires the buttons
 * and renders the capture held in BrisatraData.CaptureState. The buttons only invoke the view
 * model's first and second callbacks, so whatever set those callbacks decides what retry and help
 * do. The render shades everything outside an enlarged quadrilateral built by buildCropPath and
 * strokes that quadrilateral's edge.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings

import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton

import kotlin.math.roundToInt

internal class MrzNotReadFragment : SecondaryRuleBase() {
    /**
     * Assigned in onViewCreated; the click handlers read it, so they must not run before then.
     */
    private lateinit var viewModel: CallbackPairEvent

    private var binding: PreviewBinding? = null

    fun onRetryClick(view: View) {
        viewModel.firstCallback?.invoke()
    }

    fun onScanHelpClick(view: View) {
        viewModel.secondCallback?.invoke()
    }

  private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val overlayPaint =
      Paint(Paint.ANTI_ALIAS_FLAG)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.fragment_h1, container, false)
    // Bind the layout's views by hand; a missing one is reported by its resource name.
    val missingId = run {
      val scanHelpButton = ViewBindings.findChildViewById<BrisatraButton>(root, R.id.do_basic_scan_button)
        ?: return@run R.id.do_basic_scan_button
      ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.relativeLayout)
        ?: return@run R.id.relativeLayout
      val retryButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(root, R.id.retry_scanning_button)
        ?: return@run R.id.retry_scanning_button
      ViewBindings.findChildViewById<TextView>(root, R.id.textView5)
        ?: return@run R.id.textView5
      ViewBindings.findChildViewById<TextView>(root, R.id.textView6)
        ?: return@run R.id.textView6
      val wrongScanImage = ViewBindings.findChildViewById<ImageView>(root, R.id.wrong_scan)
        ?: return@run R.id.wrong_scan
      // The root must be a FrameLayout, or this cast throws.
      binding = PreviewBinding(root as FrameLayout, scanHelpButton, retryButton, wrongScanImage)
      return root
    }
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The view model is scoped to this fragment, so the same instance and its callbacks survive a
    // configuration change.
    viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())
      .get(CallbackPairEvent::class.java)
    context?.let {
      borderPaint.color = ResourceUtils.getColor(it, R.color.BrisatraDocumentScanHighlightColor)
      borderPaint.style = Paint.Style.STROKE
      borderPaint.strokeWidth = 6f
      borderPaint.strokeCap = Paint.Cap.ROUND
      borderPaint.strokeJoin = Paint.Join.ROUND
      borderPaint.strokeMiter = 100f
      overlayPaint.color = ResourceUtils.getColor(it, R.color.BrisatraCroppingOverlayColor)
      // Sets half opacity: 255 * 0.5 = 127.5 rounds to 128, replacing the alpha the color resource
      // had.
      overlayPaint.alpha = (255 * 0.5).roundToInt()
    }

    setupScanHelp()

    binding?.primaryButton?.setOnClickListener {
      onRetryClick(it)
    }

    // Draws onto a mutable copy, so the stored capture stays as taken when the view is created again.
    BrisatraData.CaptureState.imageWithData?.let { (capture, lc) ->
      val bitmap = capture!!.copy(Bitmap.Config.ARGB_8888, true)
      val canvas = Canvas(bitmap)
      // These !! checks, and the one on the capture above, throw if either half of the stored pair
      // is null.
      val outerPath = buildCropPath(canvas, lc!!)
      // An inverse even-odd fill paints everything outside the quadrilateral, dimming the
      // surroundings and leaving the document area clear.
      outerPath.fillType = Path.FillType.INVERSE_EVEN_ODD
      canvas.drawPath(outerPath, overlayPaint)
      // A fresh path with the default fill type is stroked, so the border traces the same
      // quadrilateral.
      canvas.drawPath(buildCropPath(canvas, lc), borderPaint)
      canvas.drawBitmap(
        bitmap,
        Matrix(),
        null
      )
      binding?.previewImage?.setImageBitmap(bitmap)
    }
  }

  override fun onDestroy() {
    // Clears the shared capture so that no later screen reuses this image; a configuration change
    // keeps it for the recreated fragment.
    if (activity?.isChangingConfigurations != true) BrisatraData.CaptureState.imageWithData = null
    super.onDestroy()
  }

  /**
   * Maps corners from a frame frameWidth pixels wide onto the canvas and widens them by p units.
   * Example: frameWidth 400, canvas width 1200 gives ratio 3. With o.x 10 and topLeft.x 50, x is
   * (10 + 30) * 3 = 120. The y values use the same ratio.
   */
  private fun buildCropPath(canvas: Canvas, lc: ScanFrame): Path {
    val frameWidth = lc.frameWidth
    val o = lc.offset
    val topLeft = lc.topLeft
    val topRight = lc.topRight
    val bottomRight = lc.bottomRight
    val bottomLeft = lc.bottomLeft
    val ox = o.x
    val oy = o.y
    // Pushes each corner 20 frame units outward before scaling, so the clear area reaches a little
    // past the detected edges.
    val p = 20 // increase crop area
    // The ratio is canvas width over frame width, and y is scaled by the same width ratio.
    val ratio = canvas.width / frameWidth.toFloat()
    val outerPath = Path()
    outerPath.moveTo((ox + (topLeft.x - p)) * ratio, (oy + (topLeft.y - p)) * ratio)
    // Top-right moves right and up, bottom-right moves right and down, and bottom-left moves left
    // and down; top-left was moved left and up.
    outerPath.lineTo((ox + (topRight.x + p)) * ratio, (oy + (topRight.y - p)) * ratio)
    outerPath.lineTo((ox + (bottomRight.x + p)) * ratio, (oy + (bottomRight.y + p)) * ratio)
    outerPath.lineTo((ox + (bottomLeft.x - p)) * ratio, (oy + (bottomLeft.y + p)) * ratio)
    // Returns to the starting corner before close, so the outline is a closed quadrilateral.
    outerPath.lineTo((ox + (topLeft.x - p)) * ratio, (oy + (topLeft.y - p)) * ratio)
    outerPath.close()
    return outerPath
  }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun setupScanHelp() {
        // Without the flag the scan-help button keeps its layout visibility and gets no click
        // listener.
        if (BrisatraData.App.config.isScanHelpEnabled) {
            binding?.secondaryButton?.apply {
                visibility = View.VISIBLE
                setOnClickListener { onScanHelpClick(it) }
            }
        }
    }
}
