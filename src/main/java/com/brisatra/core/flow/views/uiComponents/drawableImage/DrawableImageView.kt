/*
 * An image view that paints freehand strokes over its image or, in navigation mode, pans and zooms
 * it. In drawing mode, touch points are mapped into content coordinates using the current zoom and
 * the clip bounds saved by the last draw. They are added to the in-progress stroke and moved into
 * the strokes list when the finger lifts. Each draw sets either scaleMatrix or transformMatrix
 * plus translation, draws the image, and repaints all strokes into a view-sized overlay bitmap,
 * where erasing strokes cut transparent holes; the overlay is then drawn on top. The scale and
 * scroll listeners update transformMatrix and translation, which both drawing and touch mapping
 * read.
 */
package com.brisatra.core.flow.views.uiComponents.drawableImage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.brisatra.core.R

import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.ResourceUtils
import app.brisatra.screens.Stroke

/**
 * Image view that can be drawn or erased on, or panned and zoomed in navigation mode.
 */
class DrawableImageView : AppCompatImageView,
    View.OnTouchListener {


    /**
     * Base on-screen width. Each new stroke gets this divided by the current zoom, so at zoom 2 a
     * base of 12 becomes 6 content units and still looks 12 wide.
     */
    private val strokeWidth =
        ResourceUtils.getDimension(
            context, R.dimen.default_drawing_width
        )

    /**
     * The constructors set this paint to STROKE style, and onDraw overwrites its width for every
     * stroke it draws.
     */
    private var strokePaint =
        BlockingPaints.createBlockingPaint(context, 1.0)


    /**
     * When true, touches go only to the pinch and scroll detectors and no stroke is recorded.
     */
    internal var navigationMode = false

    /**
     * Read only at ACTION_DOWN, so toggling it mid-stroke does not change the stroke in progress.
     */
    internal var erasingMode = false

    /**
     * Drawn after the committed strokes on every frame; ACTION_UP swaps in a new instance so the
     * committed object is not reused.
     */
    private var currentStroke = Stroke(Path(), strokeWidth)
    /**
     * Replayed in insertion order, so an erasing stroke clears only overlay pixels drawn by
     * earlier strokes, never the image underneath.
     */
    internal var strokes = mutableListOf<Stroke>()

    // Clears the overlay where erasing strokes are drawn
    private val erasePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            alpha = 0
            color = Color.TRANSPARENT
            strokeWidth = this@DrawableImageView.strokeWidth
            style = Paint.Style.STROKE
            maskFilter = null
            // CLEAR ignores the source colour and alpha and sets covered pixels to transparent.
            xfermode =
                PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

    private val scaleMatrix = Matrix()
    /**
     * When true, onDraw uses scaleMatrix and skips transformMatrix and translation.
     */
    internal var useScaleMatrix = false

    /**
     * Null until the first size change with a positive height; onDraw then skips compositing.
     */
    private var overlayBitmap: Bitmap? = null
    private var overlayCanvas = Canvas()

    private val scaleDetector =
        ScaleGestureDetector(
            context, ScaleListener()
        )
    /**
     * Focus of the previous scale event; onScale shifts the view by the focus movement so the
     * content follows the fingers.
     */
    private var lastFocus = PointF(0f, 0f)
    private val transformMatrix = Matrix()

    private val gestureDetector =
        GestureDetector(
            context, ScrollListener()
        )
    /**
     * Pan offset in content units, applied after transformMatrix so the matrix scales it.
     */
    private val translation = PointF(0f, 0f)

    /**
     * Filled at the end of each draw and read by onTouch, so touch mapping uses the bounds of the
     * last frame.
     */
    private val clipBounds = Rect()

    /**
     * Reads only the X scale; onScale always scales both axes by the same factor.
     */
    private val scale: Float
        get() {
            val f = FloatArray(9)
            transformMatrix.getValues(f)
            return f[Matrix.MSCALE_X]
        }

    var oHeight = 0
    var oWidth = 0

    /**
     * All three constructors do the same setup: software layer, stroke paint style and width, and
     * this view as its own touch listener.
     */
    constructor(context: Context) : super(context) {
        setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
        strokePaint = strokePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DrawableImageView.strokeWidth
        }
        setOnTouchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
        strokePaint = strokePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DrawableImageView.strokeWidth
        }
        setOnTouchListener(this)

    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
        strokePaint = strokePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DrawableImageView.strokeWidth
        }
        setOnTouchListener(this)
    }

    override fun onSizeChanged(
        w: Int, h: Int, oldw: Int, oldh: Int
    ) {
        super.onSizeChanged(
            w, h, oldw, oldh
        )
        // A zero height keeps the previous overlay. A new bitmap loses its pixels, but nothing is
        // lost because strokes are repainted from the list on each draw.
        if (h <= 0) return
        overlayBitmap =
            Bitmap.createBitmap(
                w, h, Bitmap.Config.ARGB_8888
            )
        if (overlayBitmap != null)
            overlayCanvas =
                Canvas(overlayBitmap!!)
    }

    override fun onDraw(canvas: Canvas) {
        if (useScaleMatrix) {
            canvas.setMatrix(
                scaleMatrix
            )
        } else {
            canvas.setMatrix(
                transformMatrix
            )
            canvas.translate(
                translation.x, translation.y
            )
        }
        super.onDraw(canvas)
        // The overlay is wiped every frame because all strokes are repainted from scratch.
        overlayCanvas.drawColor(
            Color.TRANSPARENT, PorterDuff.Mode.CLEAR
        )
        strokes.forEach {
            if (it.erasing) {
                // Both paints are shared, so each stroke sets its own width before it is drawn.
                erasePaint.strokeWidth = it.strokeWidth
                overlayCanvas.drawPath(
                    it.path, erasePaint
                )
            } else {
                strokePaint.strokeWidth = it.strokeWidth
                overlayCanvas.drawPath(
                    it.path, strokePaint
                )
            }
        }
        if (currentStroke.erasing) {
            erasePaint.strokeWidth = currentStroke.strokeWidth
            overlayCanvas.drawPath(
                currentStroke.path, erasePaint
            )
        } else {
            strokePaint.strokeWidth = currentStroke.strokeWidth
            overlayCanvas.drawPath(
                currentStroke.path, strokePaint
            )
        }
        overlayBitmap?.let {
            canvas.drawBitmap(
                it, 0f, 0f, null
            )
        }
        canvas.getClipBounds(clipBounds)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        if (navigationMode) {
            scaleDetector.onTouchEvent(
                event
            )
            gestureDetector.onTouchEvent(
                event
            )
        } else {
            // Example: zoom 2, clip left 100, touch x 300 gives 300 / 2 + 100 = 250 in content
            // coordinates.
            val x = event.x / scale + clipBounds.left
            val y = event.y / scale + clipBounds.top
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    currentStroke.path.reset()
                    currentStroke.erasing = erasingMode
                    currentStroke.strokeWidth = strokeWidth / scale
                    currentStroke.path.moveTo(
                        x, y
                    )
                }
                MotionEvent.ACTION_MOVE -> {
                    currentStroke.path.lineTo(
                        x, y
                    )
                }
                // Other actions, such as cancel, are ignored; an unfinished path is reset at the
                // next ACTION_DOWN.
                MotionEvent.ACTION_UP -> {
                    currentStroke.path.lineTo(
                        x, y
                    )
                    strokes.add(
                        currentStroke
                    )
                    currentStroke = Stroke(
                        Path(),
                        strokeWidth / scale
                    )
                }
            }
            invalidate()
        }
        // Returning true keeps the following move and up events coming to this listener.
        return true
    }

    inner class ScaleListener :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {


        override fun onScaleBegin(
            detector: ScaleGestureDetector
        ): Boolean {
            lastFocus = PointF(
                detector.focusX, detector.focusY
            )
            return super.onScaleBegin(
                detector
            )

        }

        override fun onScale(
            detector: ScaleGestureDetector
        ): Boolean {
            // The temporary matrix moves the focus to the origin, scales, then moves back plus the
            // focus shift; postConcat applies it in screen space after the existing transform.
            val tm = Matrix()
            tm.postTranslate(
                -detector.focusX, -detector.focusY
            )
            // Zoom is kept between 1x and 5x
            val tmpScale = scale * detector.scaleFactor
            // Example: zoom 4 with factor 1.5 would give 6, so the scale is skipped but the pan
            // step still runs.
            if (tmpScale >= 1 && tmpScale <= 5) {
                tm.postScale(
                    detector.scaleFactor,
                    detector.scaleFactor
                )
            }
            tm.postTranslate(
                detector.focusX + (detector.focusX - lastFocus.x),
                detector.focusY + (detector.focusY - lastFocus.y)
            )

            transformMatrix.postConcat(
                tm
            )
            lastFocus = PointF(
                detector.focusX, detector.focusY
            )


            invalidate()
            return true
        }
    }

    inner class ScrollListener :
        GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is the previous position minus the current one, so it is subtracted.
            // Dividing by zoom converts pixels to content units: dragging 40 px right at zoom 2
            // adds 20.
            translation.x -= distanceX / scale
            translation.y -= distanceY / scale
            invalidate()
            return true
        }

    }
}
