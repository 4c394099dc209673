/*
 * Maps a rectangle in preview space onto a camera frame, swapping the frame's sides for a 90 or
 * 270 degree rotation and then scaling both axes by the width ratio.
 */
package app.brisatra.screens

import android.graphics.Rect

class RectScaler(val rect: Rect, val previewWidth: Int) {

    fun scaleToFrame(frame: YuvToBitmapConverter): Rect {
        var frameWidth = frame.width
        var frameHeight = frame.height

        val rotation = frame.rotationDegrees
        when (rotation) {
            90, 270 -> {
                frameHeight = frame.width
                frameWidth = frame.height
            }
        }

        // For example, with a frame width of 1080 and a previewWidth of 720 the scale is 1.5, so a
        // left edge of 100 becomes 150.
        val scale = frameWidth.toFloat() / previewWidth
        val left = (rect.left * scale).toInt().coerceAtLeast(0)
        val top = (rect.top * scale).toInt().coerceAtLeast(0)
        val right = (rect.right * scale).toInt().coerceAtMost(frameWidth)
        val bottom = (rect.bottom * scale).toInt().coerceAtMost(frameHeight)

        return Rect(left, top, right, bottom)
    }
}
