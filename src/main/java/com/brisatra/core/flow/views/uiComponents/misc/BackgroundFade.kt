/*
 * Paints a solid colour over the whole view except a rounded rectangular hole, and animates that
 * colour. startFade stores the hole rect and runs a 0→1 animator. On each frame the animator
 * blends fillPaint's colour from its value at start toward endColor and invalidates the view.
 * onDraw then fills everything and erases the hole with a CLEAR-mode path. clearFade stops the
 * animation and resets the fill to transparent.
 */
package com.brisatra.core.flow.views.uiComponents.misc

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class BackgroundFade : View {
    private val fillPaint: Paint = Paint()
    /**
     * Erases whatever lies under its path, and its corner effect rounds the hole's corners with a
     * 24 px radius.
     */
    private val clearPaint: Paint = Paint()

    /**
     * Empty until startFade runs, so until then the erased path has no area and the whole view is
     * filled.
     */
    private var framingRect = Rect()
    private var startColor = Color.TRANSPARENT
    var animator: ValueAnimator? = null

    init {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.TRANSPARENT
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        clearPaint.pathEffect = CornerPathEffect(24.0f)
        // A software layer gives the view its own buffer, so the CLEAR path leaves transparent
        // pixels there.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fill the whole view, then cut the framing rect out of it
        canvas.drawPaint(fillPaint)
        val bounds = RectF(framingRect)
        val path = Path()
        path.moveTo(bounds.left, bounds.top)
        path.lineTo(bounds.right, bounds.top)
        path.lineTo(bounds.right, bounds.bottom)
        path.lineTo(bounds.left, bounds.bottom)
        path.lineTo(bounds.left, bounds.top)
        path.close()
        canvas.drawPath(path, clearPaint)
    }

    fun startFade(endColor: Int, duration: Long, framingRect: Rect, forceAnimation: Boolean) {
        // Unless forced, a call made while a fade is running is ignored entirely, including its
        // new colour and rect.
        if (!forceAnimation && animator?.isRunning == true) return
        animator?.cancel()
        this.framingRect = framingRect

        // Starting from the current colour lets an interrupted fade continue from its midpoint
        // instead of jumping.
        startColor = fillPaint.color

        val evaluator = ArgbEvaluator()
        val newAnimator = ValueAnimator.ofFloat(0f, 1f)
        newAnimator.duration = duration
        newAnimator.addUpdateListener { animation ->
            val percent = animation.animatedValue as Float
            // ArgbEvaluator blends each channel. For example, fading from transparent to opaque
            // black gives alpha near 0x80 at 0.5.
            val colorNow = evaluator.evaluate(percent, startColor, endColor) as Int
            fillPaint.color = colorNow
            invalidate()
        }
        newAnimator.start()
        animator = newAnimator
    }

    fun clearFade() {
        animator?.cancel()
        fillPaint.color = Color.TRANSPARENT
        invalidate()
    }
}
