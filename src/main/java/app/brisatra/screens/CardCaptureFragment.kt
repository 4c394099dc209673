/*
 * Runs the back-side capture step of a document scan inside a parent capture fragment.
 * onCreateView inflates the layout, throws if the shutter button or help text is missing, and
 * keeps the text view in textBinding. onViewCreated then creates the view model and sets the hint
 * and bottom text. On each resume, when cropped images are required, it paints a bitmap the size
 * of the parent's crop rect with a white rounded border and the document's zones, and gives it to
 * the parent with the stored front image as the two previews. onDocumentCaptured relies on
 * onViewCreated having already set viewModel.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.withRoundedCorners
import com.brisatra.core.flow.views.flowA.a11.CardFlipListener
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton
import com.brisatra.core.internal.Side
import com.brisatra.core.utils.CycleTimer

class CardCaptureFragment() : SideCaptureFragment() {
    override val side = Side.BACK;
    /**
     * Set in onViewCreated. onDocumentCaptured reads it without a check, so a capture reported
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ActionCallbackEvent
    /**
     * Non-null only between onCreateView and onDestroyView. Readers use ?., so a call outside that
     * span does nothing.
     */
    var textBinding: TextBinding? = null
    val cycleTimer = CycleTimer(this)

    companion object{
        var pendingCount = 0
    }

    /**
     * Passes the capture on to whatever callback the view model holds; with no callback set,
     * nothing happens.
     */
    override fun onDocumentCaptured() {
        viewModel.callback?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View?{
        val view = inflater.inflate(R.layout.fragment_a11_2, group, false)
        // The id variable moves on to the next view only after the first is found, so the
        // exception below names the first missing view.
        var id = R.id.capture_button
        val view2 = ViewBindings.findChildViewById<BrisatraCameraShutterButton>(view, id)
        if (view2 != null) {
            id = R.id.help_picture_text
            val view3 = ViewBindings.findChildViewById<TextView>(view, id)
            if (view3 != null) {
                // The cast requires the layout's root to be a ConstraintLayout, otherwise it
                // throws ClassCastException.
                textBinding = TextBinding(view3, view as ConstraintLayout)
                return view
            }
        }
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(
                    id
                )
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this scopes the view model to this fragment's ViewModelStore.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactories.getViewModelFactory()
        ).get(ActionCallbackEvent::class.java)
        postStatus(getString(R.string.SCREEN_A_HINT_TURN_OVER))
        // side is BACK, so the back-scan text is chosen. For any other Side the else branch
        // returns and leaves the text as the layout set it.
        textBinding?.text?.text =
            when (side) {
                Side.FRONT -> {
                    getString(R.string.SCREEN_A_BOTTOM_STATE_SCAN_FRONT)
                }
                Side.BACK -> {
                    getString(R.string.SCREEN_A_BOTTOM_STATE_SCAN_BACK)
                }
                else -> return
            }
    }

    override fun onResume() {
        super.onResume()
        // The parent must already have a crop rect when this fragment resumes, otherwise the !!
        // throws NullPointerException.
        var rect: Rect =  this.parentAFragment.getCropRect()!!
        if(BrisatraData.App.config.requireCroppedImage) {
            // The overlay bitmap matches the crop rect; for example, a 600x380 rect gives a
            // 600x380 transparent bitmap. A rect with zero width or height makes createBitmap
            // throw.
            val croppedBitmap: Bitmap = Bitmap.createBitmap(
                rect.width(),
                rect.height(), Bitmap.Config.ARGB_8888
            )
            var canvas = Canvas(croppedBitmap)
            this.context?.let {
                val bounds = RectF(
                    0.0f, 0.0f, rect.width().toFloat(), rect.height().toFloat()
                )
                val borderRadiusX = it.resources.getDimension(R.dimen.static_document_border_radius)
                val borderRadiusY = it.resources.getDimension(R.dimen.static_document_border_radius)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.STROKE
                // The stroke is 8 dp in pixels, for example 16 px at density 2.0, or 8 px when
                // metrics are missing. The stroke is centred on bounds, which lie on the bitmap's
                // edge, so only its inner half is visible.
                paint.strokeWidth =
                    8 * (it.resources?.displayMetrics?.density ?: 1.0f)
                paint.color = Color.WHITE

                canvas.drawRoundRect(
                    bounds,
                    borderRadiusX,
                    borderRadiusY,
                    paint
                )
            }
            val zoneData = BrisatraData.ScanState.document
            // This local side shadows the property with the same BACK value for the zone drawing.
            val side = Side.BACK
            if(context != null && zoneData != null){

                // Zones are drawn over the whole canvas, on top of the border, and only when the
                // scan state holds a document.
                zoneData.drawZones(context!!, canvas, RectF(Rect(0,0, canvas.width, canvas.height)), side, BlockingPaints.createBlockingPaint(context!!, 0.5))
            }

            val backFillBitmap = BrisatraData.ScanState.state.frontImage

            // Both previews and the flip listener depend on a front image already being stored;
            // without one, the painted bitmap is made but never shown.
            if (backFillBitmap != null && context != null) {
                parentAFragment.showFrontPreview(
                    backFillBitmap.withRoundedCorners(
                        context!!.resources.getDimension(
                            R.dimen.static_document_border_radius
                        ).toInt()
                    )
                )
                // The back preview is the painted border and zone overlay, not a camera frame.
                parentAFragment.showBackPreview(croppedBitmap.withRoundedCorners(
                    context!!.resources.getDimension(
                        R.dimen.static_document_border_radius
                    ).toInt()
                )
                )
                // A new listener is added on each resume that gets this far, so repeated resumes
                // register more than one.
                parentAFragment.addAnimationListener(CardFlipListener(this))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        parentAFragment.pause()
        // The parent is paused before it is told that capture is complete.
        parentAFragment.onCaptureComplete()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view reference so the fragment does not keep the destroyed view.
        textBinding = null
    }

}
