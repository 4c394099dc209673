/*
 * Shared base for child fragments hosted by a BaseCFragment, working on the parent's
 * imageContainer crop view. autoCropDocument fills an empty crop view with a scaled copy of the
 * pending scan and, when no corners are set, runs a segmentation model on the recognised area and
 * passes the resulting mask to NativeCardBridge to place the crop polygon. submitCapturedImage
 * picks the bitmap and polygon to submit, and sendImagesToHub stores them on the front or back of
 * the scan state and may start visual inspection. parentCFragment is assigned in onViewCreated, so
 * these helpers must run after it. One ValueAnimator drives a fade of the blocking template paint.
 */
package com.brisatra.core.flow.views.flowC

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.BrisatraBaseFragment
import app.brisatra.screens.ViewModelFactories
import com.brisatra.core.ProcessingFlow
import com.brisatra.core.BrisatraData
import com.brisatra.core.api.processingHub.Point
import com.brisatra.core.api.processingHub.Side
import com.brisatra.core.cardSegmentation.NativeCardBridge
import com.brisatra.core.flow.views.VIZSharedViewModel
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import com.brisatra.core.internal.Side as VZSide
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.reflect.KClass

abstract class AbstractCChildFragment : BrisatraBaseFragment() {
    private val baseFragmentClass:
        KClass<BaseCFragment> = BaseCFragment::class

    override val parentFragmentClass: KClass<BaseCFragment>
        get() = baseFragmentClass

    /**
     * Reading this before onViewCreated throws UninitializedPropertyAccessException, and the cast
     * there throws if the host is not a BaseCFragment.
     */
    lateinit var parentCFragment: BaseCFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentCFragment = (parentFragment as BaseCFragment)
    }

    /**
     * Reused by every animateBlockingTemplate call, which removes old listeners first, so this
     * code attaches one update listener at a time.
     */
    protected val animator: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f)

    override fun onPause() {
        // Stops further frames, which would otherwise keep replacing the blocking paint while
        // paused.
        animator.cancel()
        super.onPause()
    }

    private val vizModel: VIZSharedViewModel by activityViewModels {
        ViewModelFactories.getViewModelFactory()
    }

    protected fun animateBlockingTemplate() {
        // Only an alpha of 255 counts as entering. A missing binding, view or paint also defaults
        // to 255. Any lower alpha, such as 128 giving 0.502, fades the other way.
        val isEnteringBlurArea = 1.0 <= (parentCFragment.binding?.imageContainer?.blockingTemplatePaint?.alpha
            ?: 255) / 255.0
        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.duration = 400L
        animator.addUpdateListener { updateBlockingAlpha(isEnteringBlurArea, this, it) }
        animator.start()
    }

    protected fun autoCropDocument() {
        val cropView = parentCFragment.binding?.imageContainer
        cropView?.showAnimation = true
        // The bitmap and polygon are prepared only while the view has no bitmap. showAnimation is
        // set regardless.
        if (cropView?.bitmap == null) {
            val pending = BrisatraData.ScanState.pending ?: return
            val targetArea = pending.recognition.copyBounds()
            val full = pending.full
            if (cropView == null) return
            val setTextBoxHeight: (Int) -> Unit =
                parentCFragment::setTextBoxHeight
            // Fits the image inside the view while keeping its aspect ratio. A side that is still
            // 0 is ignored. A 2000×1000 image in a 1000×800 view gives min(0.5, 0.8) = 0.5.
            val scaleFactor =
                if (cropView.getWidth() == 0 && cropView.getHeight() != 0) cropView.getHeight()
                    .toFloat() / full.height
                else if (cropView.getWidth() != 0 && cropView.getHeight() == 0) cropView.getWidth()
                    .toFloat() / full.width
                else min(
                    cropView.getWidth()
                        .toFloat() / full.width, cropView.getHeight()
                        .toFloat() / full.height
                )
            // Computed like scaleFactor, so the resized bitmap and the scaled rectangle share one
            // coordinate space. At 0.5, the 2000×1000 image becomes 1000×500.
            val resizingScaleFactor =
                if (cropView.getWidth() == 0 && cropView.getHeight() != 0) cropView.getHeight()
                    .toFloat() / full.height
                else if (cropView.getWidth() != 0 && cropView.getHeight() == 0) cropView.getWidth()
                    .toFloat() / full.width
                else min(
                    cropView.getWidth()
                        .toFloat() / full.width, cropView.getHeight()
                        .toFloat() / full.height
                )
            val resizedBitmap = Bitmap.createScaledBitmap(
                full,
                (full.width * resizingScaleFactor).toInt(),
                (full.height * resizingScaleFactor).toInt(),
                false
            )
            // Truncates toward zero, so a left edge of 201 at 0.5 becomes 100.
            val newLeft = (targetArea.left * scaleFactor).toInt()
            val newTop = (targetArea.top * scaleFactor).toInt()
            val newRight = (targetArea.right * scaleFactor).toInt()
            val newBottom = (targetArea.bottom * scaleFactor).toInt()
            val rectScaled =
                Rect(newLeft, newTop, newRight, newBottom)
            setTextBoxHeight(resizedBitmap.getHeight())
            cropView.bitmap = resizedBitmap
            val polygon = cropView.cropPolygon.polygon
            // Segmentation runs only while every point is still at the origin, so placed corners
            // are kept.
            if (polygon.all { point ->
                    point.x == 0 && point.y == 0
                }) {
                val segModel = cropView.segmentationModel
                val targetAreaWidth = rectScaled.width()
                val targetAreaHeight = rectScaled.height()

                // The total margin is 5% of width and 10% of height, half on each side. An 800×400
                // rectangle gets 20 px added on each side.
                val widthMargin = (targetAreaWidth * 0.05).roundToInt()
                val heightMargin = (targetAreaHeight * 0.10).roundToInt()

                // Left and top clamp at 0. Right and bottom are measured from the clamped edge and
                // capped at the bitmap size, so a rectangle at left 10 spans 0 to 840 instead of
                // -10 to 830.
                val left = max(
                    0,
                    rectScaled.left - widthMargin / 2
                )
                val top = max(
                    0,
                    rectScaled.top - heightMargin / 2
                )

                val right = min(
                    left + targetAreaWidth + widthMargin,
                    resizedBitmap.width
                )
                val bottom = min(
                    top + targetAreaHeight + heightMargin,
                    resizedBitmap.height
                )

                val marginRect = Rect(
                    left,
                    top,
                    right,
                    bottom
                )
                val marginImg = Bitmap.createBitmap(
                    resizedBitmap,
                    marginRect.left,
                    marginRect.top,
                    marginRect.width(),
                    marginRect.height()
                )
                val inputImageMat = Mat()
                Utils.bitmapToMat(marginImg, inputImageMat)

                val inputMat = Mat()
                // Grayscale, resized to 256 columns by 128 rows, then histogram-equalised, giving
                // 32,768 pixels.
                Imgproc.cvtColor(inputImageMat, inputMat, Imgproc.COLOR_BGR2GRAY)
                Imgproc.resize(inputMat, inputMat, Size(256.0, 128.0))
                Imgproc.equalizeHist(inputMat, inputMat)

                // Create an float array from the image
                val valsize = 256 * 128
                // Bytes are signed, so masking with 0xFF restores 0..255; a byte of -1 becomes
                // 255.0.
                val orgb = ByteArray(inputMat.total().toInt())
                inputMat.get(0, 0, orgb)
                val imgData = orgb.map {
                    (it.toInt() and 0xFF).toFloat()
                }

                val img = FloatBuffer.allocate(valsize)
                for (pixel in imgData) {
                    img.put(pixel)
                }
                img.position(0)

                // Feed the network
                segModel.inferenceInterface.feed(
                    segModel.inputName,
                    img,
                    1,
                    128,
                    256,
                    1
                )
                // The input was fed with shape 1×128×256×1: one image, 128 rows, 256 columns, one
                // channel.
                segModel.inferenceInterface.run(
                    arrayOf<String>(segModel.outputName)
                )

                // The output holds two interleaved scores per pixel: 65,536 floats for 32,768
                // pixels.
                val osize = 2 * 256 * 128
                val rseg = FloatArray(osize)
                segModel.inferenceInterface.fetch(
                    segModel.outputName,
                    rseg
                )
                val bytes =
                    ByteBuffer.allocateDirect(
                        osize * 2
                    )
                // Each score pair becomes one byte: -1 (0xFF) when the first score is greater,
                // else 0. Stepping by 2 writes one byte per pixel.
                for (i in rseg.indices step 2) {
                    bytes.put((if (rseg[i] > rseg[i + 1]) -1 else 0).toByte())
                }
                bytes.position(0)

                val detect = Mat(128, 256, CvType.CV_8UC1, bytes)

                // The detector gets the mask plus the unmargined rectangle in resized-bitmap
                // pixels, and its returned array becomes the polygon's points.
                polygon.setFromArray(
                    NativeCardBridge.detectCardCorners(
                        detect,
                        org.opencv.core.Rect(
                            rectScaled.left,
                            rectScaled.top,
                            rectScaled.width(),
                            rectScaled.height()
                        )
                    )
                )
            }
            cropView.invalidate()
        }
    }


    /**
     * Returns without submitting when the crop view is missing, cropping yields null, or neither a
     * view bitmap nor a pending image exists.
     */
    protected fun submitCapturedImage() {
        // With a required cropped image and local processing, the crop is cut to the document's
        // height/width ratio and its polygon is set from the cropped bitmap.
        val (image, polygon) =
            if (BrisatraData.App.config.requireCroppedImage && BrisatraData.App.processingFlow == ProcessingFlow.Local) {
                val cropView = parentCFragment.binding?.imageContainer
                val bitmap =
                    if (cropView != null) {
                        val document = BrisatraData.ScanState.document
                        // Without a document there is no ratio, so the whole view bitmap is used;
                        // the !! throws if there is none.
                        if (document == null) {
                            cropView.bitmap!!
                        } else {
                            // A document 54 mm high and 86 mm wide gives about 0.628.
                            val ratio =
                                document.heightMm.toDouble() / document.widthMm.toDouble()
                            cropView.cropPolygon.cropBitmap(cropView.bitmap!!, ratio)
                                ?: return
                        }
                    } else {
                        return
                    }
                // Because the bitmap is already cropped, its polygon is built from the bitmap, not
                // taken from the crop view.
                val bitmapPolygon = Polygon()
                    .apply { setFromBitmap(bitmap) }

                Pair(bitmap, bitmapPolygon)
            } else {
                val cropView = parentCFragment.binding?.imageContainer
                val bitmap = cropView?.bitmap
                    ?: BrisatraData.ScanState.pending?.full
                    ?: return
                Pair(bitmap, cropView?.cropPolygon?.polygon ?: Polygon())
            }

        sendImagesToHub(image, polygon)
    }

    private fun sendImagesToHub(
        image: Bitmap,
        polygon: Polygon
    ) {
        // Points become fractions of width and height for inspection; on a 1000×500 image, (500,
        // 250) becomes (0.5, 0.5). The scan state keeps pixel coordinates.
        val normalizedPolygon =
            polygon.map {
                Point(
                    it.x / image.width.toFloat(),
                    it.y / image.height.toFloat()
                )
            }
        try {
            // Anything not identical to VZSide.BACK, including null, is stored as the front.
            val side =
                if (BrisatraData.CaptureState.side === VZSide.BACK) {
                    BrisatraData.ScanState.state.backImage = image
                    BrisatraData.ScanState.state.backDocumentPosition = polygon
                    Side.BACK
                } else {
                    BrisatraData.ScanState.state.frontImage = image
                    BrisatraData.ScanState.state.frontDocumentPosition = polygon
                    Side.FRONT
                }
            if(BrisatraData.App.config.enableVisualInspection){
                // The !! throws with no document set, after image and position were already
                // stored; the catch below handles it.
                vizModel.vizProcessing(side, image, BrisatraData.ScanState.document?.uuid!!, ArrayList(normalizedPolygon))
            }
        } catch (e: Exception){
            // Logged only when the exception has a message, and never rethrown.
            e.message?.let { android.util.Log.e("C-A", it) }
        }
    }

    companion object {
        /**
         * Runs each frame. When entering, the value passed goes from 1.0 down to 0.5; otherwise
         * from 0.5 up to 1.0. An animated 0.4, not entering, gives 0.4 × 0.5 + 0.5 = 0.7.
         */
        private fun updateBlockingAlpha(
            isEnteringBlurArea: Boolean,
            fragment: AbstractCChildFragment,
            valueAnimator: ValueAnimator
        ) {
            val animatedValue = valueAnimator.animatedValue as Float
            val alphaValue = if (isEnteringBlurArea) 1f - animatedValue else animatedValue

            val scaledAlpha =
                (alphaValue * 0.5f + 0.5f).toDouble()

            val targetView = fragment.parentCFragment.binding?.imageContainer
            // requireContext throws if the fragment is no longer attached.
            val context = fragment.requireContext()

            targetView?.blockingTemplatePaint =
                BlockingPaints.createBlockingPaint(context, scaledAlpha)
        }
    }
}
