/*
 * A view that paints up to three overlay layers over its normal content, each drawn by its own
 * drawer and switched on by its own flag.
 */
package com.brisatra.core.detection.drawables

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.brisatra.screens.HighlightOverlay
import app.brisatra.screens.MrzOverlayDrawer
import app.brisatra.screens.OverlayDrawer

class DetectionOverlay(context: Context, attrs: AttributeSet): View(context, attrs){

    internal val documentDrawer = OverlayDrawer(context, this)
    internal val mrzDrawer = MrzOverlayDrawer(context, this)
    internal val progressDrawer = HighlightOverlay(context, this)

    var shouldDrawDocument = false
    var shouldDrawMrz = false
    var shouldDrawProgress = false

    /**
     * Synchronized on the view instance, so a draw never overlaps another synchronized call on it;
     * the flags themselves are plain vars.
     */
    @Synchronized
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Drawing order sets the layering, so later drawers paint over earlier ones.
        if(shouldDrawDocument) documentDrawer.draw(canvas)
        if(shouldDrawMrz) mrzDrawer.draw(canvas)
        if(shouldDrawProgress) progressDrawer.draw(canvas)
    }
}
