/*
 * Draws a circular progress indicator: a stroked oval outline plus a filled pie wedge whose angle
 * follows the drawable's level. onBoundsChange builds the rectangle both shapes use, onLevelChange
 * turns the level into sweepAngle, and draw combines them. Nothing is drawn until bounds have been
 * set.
 */
package app.brisatra.screens

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Custom drawable to show the progress arc
 */
class ProgressArcDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sweepAngle = 0f
    private var arcRect: RectF? = null
    private var ovalRect: RectF? = null

    override fun draw(canvas: Canvas) {
        val startAngle = 0f

        canvas.save()
        // Rotating by −90° around the centre moves angle 0 from three o'clock to twelve o'clock,
        // so the wedge grows clockwise from the top.
        canvas.rotate(
            -90f,
            bounds.centerX().toFloat(),
            bounds.centerY().toFloat()
        )

        // The style is reset here because the previous draw left the paint in FILL.
        paint.style = Paint.Style.STROKE
        val arc = arcRect
        val oval = ovalRect
        if (arc != null && oval != null) {
            canvas.drawOval(oval, paint)

            // Draw the arc
            paint.style = Paint.Style.FILL
            canvas.drawArc(
                arc,
                startAngle,
                sweepAngle,
                true,
                paint
            )
        }
        canvas.restore()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Oval and arc share one rect, so the inset applies to both
        val rect = RectF(bounds)
        arcRect = rect
        ovalRect = rect
        // Half the stroke width, rounded to nearest. A width of 4 gives 2.5, which becomes 2. The
        // default width of 0 gives no inset.
        val inset = (paint.strokeWidth / 2f + 0.5f).toInt()

        arcRect?.inset(inset.toFloat(), inset.toFloat())
    }

    override fun onLevelChange(level: Int): Boolean {
        // Treats level 100 as a full turn: level 25 gives 90° and level 50 gives 180°.
        val sweep = 0f + level * (360f - 0f) / 100f

        // A true result tells the framework the drawable changed and needs redrawing, while an
        // unchanged level returns false.
        val changed = sweep != sweepAngle
        sweepAngle = sweep

        return changed
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.setColorFilter(colorFilter)
    }

    override fun getOpacity(): Int {
        @Suppress("DEPRECATION")
        return PixelFormat.TRANSLUCENT
    }
}
