/*
 * Draws a bitmap with a crop polygon over it and, when cropping is enabled, lets the user drag the
 * polygon's corners. Touches go to TouchHandler, which calls back onPress, onDrag and onRelease:
 * onPress stores a corner within reach in cropPolygon.selectedIndex, onDrag moves that corner and
 * onRelease clears it. A sequenced animator nudges corner 0 back and forth as a hint, and any
 * touch cancels it. Overlay and border paints fade in through their alpha values, and each change
 * is shown by invalidating and redrawing.
 */
package com.brisatra.core.flow.views.uiComponents.imageCropper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.MutableLiveData
import com.brisatra.core.R
import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.PerspectiveCropper
import app.brisatra.screens.ResourceUtils
import app.brisatra.screens.SegmentationModel
import kotlin.math.sqrt

class CropImageView : View, TouchHandler.TouchListener {
    private val touchController = TouchHandler()

    //Model that controls the cropping
    var convex= MutableLiveData<Boolean>()
    /**
     * Holds the corners and the selected corner index; the animation, drawing and touch callbacks
     * all read and write its points directly.
     */
    internal var cropPolygon: PerspectiveCropper = PerspectiveCropper(Polygon())
    private val handles: Array<Drawable?> = arrayOf(
        ResourceUtils.getDrawable(context, R.drawable.brisatra_ic_crop),
        ResourceUtils.getDrawable(context, R.drawable.brisatra_ic_crop),
        ResourceUtils.getDrawable(context, R.drawable.brisatra_ic_crop),
        ResourceUtils.getDrawable(context, R.drawable.brisatra_ic_crop)
    )
    val maxCornerRadius = ResourceUtils.getDimension(context, R.dimen.cropview_handle_size).toInt()
    /**
     * Half the side of each drawn handle; the animation marker uses twice this value. It starts
     * equal to maxCornerRadius.
     */
    var cornerRadius = ResourceUtils.getDimension(context, R.dimen.cropview_handle_size).toInt()

    var bitmap: Bitmap? = null
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var blockingTemplatePaint: Paint = BlockingPaints.createBlockingPaint(context)
        set(blockingTemplatePaint) {
            field = blockingTemplatePaint
            invalidate()
        }

    internal val segmentationModel: SegmentationModel

    private val animatorSet = AnimatorSet()
    internal var showAnimation = true
    private var animating = false
    var croppingEnabled = false

    constructor(context: Context) : super(context) {
        init()
        segmentationModel = SegmentationModel(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        segmentationModel = SegmentationModel(context)
    }

    private fun init() {
        touchController.setListener(this)
        convex.postValue(true)
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        initBackgroundPaint()
        initBorderPaint()

        initAnimations()
    }

    private fun initAnimations() {
        // Each frame adds the current value, truncated to an int, to corner 0, so the offset
        // accumulates instead of being set: frames at 0.4, 1.3 and 2.1 add 0, 1 and 2 pixels.
        // animate2 subtracts the same way, but frame timing differs, so the halves need not cancel
        // exactly.
        val animate1 = ValueAnimator.ofFloat(0f, 2.5f)
        val animate2 = ValueAnimator.ofFloat(0f, 2.5f)

        animate1.addUpdateListener { animation ->
            animating = true
            val i = (animation.animatedValue as Float).toInt()
            cropPolygon.polygon[0].y += i
            cropPolygon.polygon[0].x += i
            invalidate()
        }
        animate1.interpolator = LinearInterpolator()
        // 1250 ms per half; the six halves in the set run about 7.5 seconds.
        animate1.duration = 2500 / 2


        animate2.addUpdateListener { animation ->
            animating = true
            val i = (animation.animatedValue as Float).toInt()
            cropPolygon.polygon[0].y -= i
            cropPolygon.polygon[0].x -= i
            invalidate()
        }
        animate2.interpolator = LinearInterpolator()
        animate2.duration = 2500 / 2

        animate2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }
        })

        animatorSet.playSequentially(animate1, animate2, animate1.clone(), animate2.clone(), animate1.clone(), animate2.clone())

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Captured when the listener is created and recaptured at start, so the reset below
            // returns corner 0 to where this run began, whatever offset the nudges left.
            var startX : Int = cropPolygon.polygon[0].x
            var startY : Int = cropPolygon.polygon[0].y

            override fun onAnimationStart(animation: Animator) {
                startX = cropPolygon.polygon[0].x
                startY = cropPolygon.polygon[0].y
            }

            override fun onAnimationEnd(animation: Animator) {
                //Reset to start position when animation expires
                cropPolygon.polygon[0].y = startY
                cropPolygon.polygon[0].x = startX
                invalidate()
            }
        })

    }

    private fun initBackgroundPaint() {
        setBackgroundPainter(0)
    }

    private fun initBorderPaint() {
        setBorderPainter(255)
    }


    internal fun setBackgroundPainter(alpha: Int) {
        backgroundPaint.style = Paint.Style.FILL
        // Setting the colour also sets the paint's alpha from that colour, so the alpha must be
        // applied after it.
        backgroundPaint.color = ResourceUtils.getColor(context, R.color.BrisatraCroppingOverlayColor)
        backgroundPaint.alpha = alpha
        backgroundPaint.strokeWidth = 1.0f
    }

    internal fun setBorderPainter(alpha: Int) {
        // The colour follows croppingEnabled at call time; changing croppingEnabled alone does not
        // recolour the border until this is called again.
        borderPaint.color = if (croppingEnabled)
            ResourceUtils.getColor(context, R.color.BrisatraDocumentCropHighlightColor)
        else
            ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth =  ResourceUtils.getDimension(context, R.dimen.document_cropping_border)
        borderPaint.alpha = alpha
        invalidate()
    }

    fun fadeInOverlay() {
        // 255 / 2 is integer division, 127, so the fade runs only while the overlay is below that.
        // The animator's final value 127.5 truncates to 127, giving the border alpha min(254, 255)
        // = 254.
        if (backgroundPaint.alpha >= 255 / 2) {
            return
        }
        val animate = ValueAnimator.ofFloat(0f, 255f/2)

        animate.addUpdateListener { animation ->
            val i = (animation.animatedValue as Float).toInt()
            setBackgroundPainter(i)
            setBorderPainter(Math.min(i*2, 255))
            invalidate()
        }

        animate.interpolator = LinearInterpolator()
        animate.duration = 250*2
        animate.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Without a bitmap nothing is drawn, not even super.onDraw.
        bitmap?.also {
            canvas.save()

            //First draw background
            canvas.drawBitmap(it, 0f, 0f, null)

            val polygon = cropPolygon.polygon
            cropPolygon.polygon.draw(context, canvas, borderPaint, backgroundPaint, blockingTemplatePaint, width, height)

            //If we are editing then draw the cropper
            if (croppingEnabled && !polygon.isEmpty()) {
                //Draw the handles
                for ( i in 0 until polygon.size) {
                    // Each handle is a square of side 2 * cornerRadius centred on its vertex.
                    handles[i]?.setBounds(polygon[i].x - cornerRadius, polygon[i].y - cornerRadius, polygon[i].x + cornerRadius, polygon[i].y + cornerRadius)
                    handles[i]?.draw(canvas)
                }
            }

            if (animating) {
                // mutate keeps the tint and alpha change from reaching other drawables loaded from
                // the same resource, such as the handles. The marker is drawn at half its current
                // alpha and twice the handle size.
                val corner = ResourceUtils.getDrawable(context, R.drawable.brisatra_ic_crop)!!.mutate()
                DrawableCompat.wrap(corner).apply {
                    DrawableCompat.setTint(this, Color.WHITE)
                    alpha = (alpha * 0.5).toInt()
                    setBounds(polygon[0].x - (cornerRadius * 2),
                        polygon[0].y - (cornerRadius * 2),
                        polygon[0].x + (cornerRadius * 2),
                        polygon[0].y + (cornerRadius * 2)
                    )
                }
                corner.draw(canvas)
            }

            canvas.restore()

            super.onDraw(canvas)
        }
    }

    fun startAnimation() {
        if (showAnimation) {
            // Does nothing once a press has hit a corner, since onPress clears showAnimation.
            animatorSet.start()
        }
    }

    internal fun setCornerTransparency(transparency: Float) {
        for (handle in handles) {
            handle?.alpha = (transparency * 255).toInt()
        }
        invalidate()
    }


    fun stopAnimation() {
        animatorSet.cancel()
        animating = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any touch stops the hint; cancelling the set also ends it, which runs the end listener
        // that puts corner 0 back at its start position.
        stopAnimation()
        return when {
            // Touches reach the handler only with a bitmap and cropping enabled; otherwise they
            // are consumed and ignored.
            bitmap?.let{ croppingEnabled } == true -> {
                touchController.handleTouch(event)
            }
            else -> true
        }
    }

    override fun onPress(x:Float, y:Float) {
        if (croppingEnabled) {
            // Check if we're hitting one of the points
            var hit = false
            // The first corner in index order within 50 px wins, not the closest: a press at (10,
            // 10) against a corner at (40, 50) gives sqrt(900 + 1600) = 50 and is a hit.
            for (i in 0 until cropPolygon.polygon.size) {
                val p = cropPolygon.polygon[i]
                val distance : Double = sqrt(Math.pow((p.x-x).toDouble(), 2.0) + Math.pow((p.y-y).toDouble(), 2.0))

                //Alows a 50 pixel offset - so we don't have to be perfect
                if (distance <= 50.0) {
                    cropPolygon.selectedIndex = i
                    hit = true
                    break;
                }
            }
            if (hit) {
                showAnimation = false
            }
        }
    }

    override fun onDrag(dx : Float, dy : Float) {
        if (croppingEnabled) {

            val selectedCornerIndex = cropPolygon.selectedIndex
            if (selectedCornerIndex != -1) {
                //We are dragging a point
                cropPolygon.polygon[selectedCornerIndex].x = (cropPolygon.polygon[selectedCornerIndex].x + dx).toInt()
                cropPolygon.polygon[selectedCornerIndex].y = (cropPolygon.polygon[selectedCornerIndex].y + dy).toInt()
            }

            invalidate()
        }
    }

    override fun onRelease() {
        if (croppingEnabled) {
            // Clearing the index stops later drags from moving a corner until a new press hits
            // one.
            cropPolygon.selectedIndex = -1
        }
    }
}
