/*
 * Hosts a drawable image editor with paint, erase, navigate and undo controls, and exposes its
 * strokes and a rendered bitmap through BitmapSource. onCreateView binds the views into a
 * ControlsBarBinding. onViewCreated seeds the strokes from BrisatraData.PendingImages.frames and
 * wires the buttons. onDestroyView drops the binding, after which every binding access does
 * nothing. Each mode button first clears all modes with resetModes and then selects its own, while
 * setBitmap records the source size that getBitmap uses to crop the render back to that aspect
 * ratio.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.viewbinding.ViewBindings

import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.BrisatraParentFragment
import com.brisatra.core.flow.views.uiComponents.drawableImage.DrawableImageView

import kotlin.math.roundToInt

class DrawingFragment : BrisatraParentFragment(), BitmapSource {

  private var binding: ControlsBarBinding? = null

    /**
     * @param view Sender of the event.
     */
    private fun onUndoClick(view: View) {
        // Undo removes only the newest stroke and then calls invalidate so the view redraws
        // without it; with an empty list or no view, nothing happens.
        binding?.previewView?.let {
            if (it.strokes.isNotEmpty()) {
                it.strokes.removeAt(it.strokes.lastIndex)
                it.invalidate()
            }
        }
    }

    private fun onPaintClick(view: View) {
    // Paint mode sets no view flag of its own: it is the state left when resetModes has cleared
    // both erasingMode and navigationMode.
    resetModes()
    binding?.paintButton?.isSelected = true
    }

    private fun onEraseClick(view: View) {
        resetModes()
        binding?.eraseButton?.isSelected = true
        binding?.previewView?.erasingMode = true
    }

    private fun onNavigateClick(view: View) {
        resetModes()
        binding?.navigationButton?.isSelected = true
        binding?.previewView?.navigationMode = true
    }

    override val containerId: Int
        get() = R.id.fragmentFContainer

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.fragment_base_f, container, false)
    // Bind the layout's views by hand; a missing one is reported by its resource name.
    val missingId = run {
      val eraseButton = ViewBindings.findChildViewById<ImageButton>(root, R.id.erasing)
        ?: return@run R.id.erasing
      ViewBindings.findChildViewById<FrameLayout>(root, R.id.fragmentFContainer)
        ?: return@run R.id.fragmentFContainer
      val drawableView = ViewBindings.findChildViewById<DrawableImageView>(root, R.id.imageView)
        ?: return@run R.id.imageView
      val navigateButton = ViewBindings.findChildViewById<ImageButton>(root, R.id.navigation)
        ?: return@run R.id.navigation
      val paintButton = ViewBindings.findChildViewById<ImageButton>(root, R.id.painting)
        ?: return@run R.id.painting
      val undoButton = ViewBindings.findChildViewById<ImageButton>(root, R.id.undo)
        ?: return@run R.id.undo
      // The root must be a LinearLayout, or this cast throws.
      binding = ControlsBarBinding(root as LinearLayout, eraseButton, drawableView, navigateButton, paintButton, undoButton)
      return root
    }
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    activity?.title = context?.getString(R.string.SCREEN_F_G_NAV_TITLE)
    // Copies the frames into a mutable list, so undo can remove strokes without changing the
    // shared list; with no pending frames the view keeps its current strokes.
    BrisatraData.PendingImages.frames?.let { binding?.previewView?.strokes = it.toMutableList() }
    binding?.paintButton?.isSelected = true

    binding?.undoButton?.setOnClickListener {
      onUndoClick(it)
    }
    binding?.paintButton?.setOnClickListener {
      onPaintClick(it)
    }
    binding?.eraseButton?.setOnClickListener {
      onEraseClick(it)
    }
    binding?.navigationButton?.setOnClickListener {
      onNavigateClick(it)
    }
  }

  override fun getFrames(): List<Stroke> {
    // Returns the view's live stroke list, or an empty list once the view is gone.
    return binding?.previewView?.strokes ?: emptyList()
  }

  override fun getBitmap(): Bitmap {
    var bitmap: Bitmap? = null
    binding?.previewView?.let {
      val sb = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(sb)
      // The scale matrix is on only for this draw into the bitmap and is turned off right after
      // it.
      it.useScaleMatrix = true
      it.draw(canvas)
      it.useScaleMatrix = false
      bitmap = sb
      if (it.oWidth != 0) {
        // Example: a 1080x1920 view showing a 3000x2000 source gives h = 720 and margin = 600, so
        // rows 600 to 1319 are kept.
        val h = ((it.width * it.oHeight).toFloat() / it.oWidth).roundToInt()
        val margin = ((it.height - h) / 2f).roundToInt()
        bitmap = try {
          // Crop to the original image's aspect ratio; keep the whole bitmap if the crop is out of bounds.
          Bitmap.createBitmap(sb, 0, margin, it.width, h)
        } catch (e: IllegalArgumentException) {
          // When h exceeds the view height the margin is negative and the crop throws, so a full
          // copy of the render is returned instead.
          Bitmap.createBitmap(sb)
        }
      }
    }
    // With no view bound a 1x1 bitmap is returned, so callers never get null.
    return bitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
  }

  override fun setBitmap(bitmap: Bitmap) {
    binding?.previewView?.let {
      // A source width of 0 turns off the crop in getBitmap.
      it.oWidth = bitmap.width
      it.oHeight = bitmap.height
      it.setImageBitmap(bitmap)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  private fun resetModes() {
    binding?.paintButton?.isSelected = false
    binding?.eraseButton?.isSelected = false
    binding?.navigationButton?.isSelected = false
    binding?.previewView?.erasingMode = false
    binding?.previewView?.navigationMode = false
  }
}
