/*
 * Observer that maps a ScanFrame's four corner points into overlay coordinates, feeds them to the
 * MRZ drawer and then starts its animation. Each of the eight coordinates goes through
 * putPointValue with the drawer's current value, the frame value, the frame offset for that axis,
 * a zoom from overlay and frame widths, and a signed margin.
 */
package com.brisatra.core.flow.views.flowA

import app.brisatra.screens.DocumentScanFragment
import app.brisatra.screens.MrzOverlayDrawer
import app.brisatra.screens.ScanFrame

internal class DrawMrzObserver(private val fragment: DocumentScanFragment) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        // Any non-null event that is not a ScanFrame makes this cast throw ClassCastException.
        val eventData = event as ScanFrame?
        val view = fragment.binding?.detectionOverlay
        val mrzDrawer = fragment.binding?.detectionOverlay?.mrzDrawer
        // With no binding the flag check passes, but mrzDrawer is then null, so nothing is drawn;
        // a false shouldDrawMrz leaves the drawer as it was rather than clearing it.
        if (view?.shouldDrawMrz != false && eventData != null && mrzDrawer != null) {
            // Offsets are split by axis: X coordinates take offset.x and Y coordinates take
            // offset.y.
            val offX = eventData.offset.x
            val offY = eventData.offset.y

            val boxWidth = mrzDrawer.overlay.width.toFloat()
            // Scales frame pixels to overlay pixels, e.g. a 1000 px wide overlay over a 4000 px wide
            // frame gives 0.25.
            val boxZoom = boxWidth / eventData.frameWidth

            // The sign of the margin argument follows the corner: negative for left X and top Y,
            // positive for right X and bottom Y.
            mrzDrawer.putPointValue(
                MrzOverlayDrawer.leftTopXProperty.name,
                mrzDrawer.leftTop.x,
                eventData.topLeft.x,
                offX,
                boxZoom,
                -mrzDrawer.margin
            )
            mrzDrawer.putPointValue(
                MrzOverlayDrawer.leftTopYProperty.name,
                mrzDrawer.leftTop.y,
                eventData.topLeft.y,
                offY,
                boxZoom,
                -mrzDrawer.margin
            )

            mrzDrawer.putPointValue(
                MrzOverlayDrawer.rightTopXProperty.name,
                mrzDrawer.rightTop.x,
                eventData.topRight.x,
                offX,
                boxZoom,
                mrzDrawer.margin
            )
            mrzDrawer.putPointValue(
                MrzOverlayDrawer.rightTopYProperty.name,
                mrzDrawer.rightTop.y,
                eventData.topRight.y,
                offY,
                boxZoom,
                -mrzDrawer.margin
            )

            mrzDrawer.putPointValue(
                MrzOverlayDrawer.rightBottomXProperty.name,
                mrzDrawer.rightBottom.x,
                eventData.bottomRight.x,
                offX,
                boxZoom,
                mrzDrawer.margin
            )
            mrzDrawer.putPointValue(
                MrzOverlayDrawer.rightBottomYProperty.name,
                mrzDrawer.rightBottom.y,
                eventData.bottomRight.y,
                offY,
                boxZoom,
                mrzDrawer.margin
            )

            mrzDrawer.putPointValue(
                MrzOverlayDrawer.leftBottomXProperty.name,
                mrzDrawer.leftBottom.x,
                eventData.bottomLeft.x,
                offX,
                boxZoom,
                -mrzDrawer.margin
            )
            mrzDrawer.putPointValue(
                MrzOverlayDrawer.leftBottomYProperty.name,
                mrzDrawer.leftBottom.y,
                eventData.bottomLeft.y,
                offY,
                boxZoom,
                mrzDrawer.margin
            )

            // Started once, after all eight corner values have been put.
            mrzDrawer.startAnimation(100)
        }
    }
}
