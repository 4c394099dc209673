/*
 * Sets up a fill paint and a 12-pixel rounded stroke paint, both in the document-scan highlight
 * colour, plus a float animator running from 0 to 1. Because draw is synchronized, it cannot run
 * at the same time as another synchronized call on the same instance.
 */
package app.brisatra.screens

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.brisatra.core.R
import com.brisatra.core.detection.drawables.DetectionOverlay

internal class HighlightOverlay(context: Context, overlay: DetectionOverlay) {

    private val textPaint: Paint = Paint()
    private val strokePaint: Paint = Paint()
    private val animator: ValueAnimator

    init {
        textPaint.style = Paint.Style.FILL
        textPaint.color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)

        strokePaint.apply {
            color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
            style = Paint.Style.STROKE
            strokeWidth = 12f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeMiter = 100f
        }

        animator = ObjectAnimator.ofFloat(0f, 1f)
    }

    @Synchronized
    fun draw(canvas: Canvas) {
        // Nothing is drawn here
    }
}
