package app.brisatra.screens

import android.graphics.Bitmap
import kotlin.math.sqrt

object BitmapDownscaler {
    const val MAX_PIXELS = 0x1000000// Max pixel limit

    /**
     * Scales both sides by the square root of MAX_PIXELS / pixels. For example 8192 x 4096 gives
     * about 0.707 and returns 5792 x 2896. Images at or under the limit come back unchanged.
     */
    fun downscaleBitmap(image: Bitmap): Bitmap {
        val width = image.width
        val height = image.height
        val pixels = width * height

        val scaleFactor = sqrt(MAX_PIXELS / pixels.toFloat())

        return if (scaleFactor < 1) {
            val newWidth = (width * scaleFactor).toInt()
            val newHeight = (height * scaleFactor).toInt()
            Bitmap.createScaledBitmap(image, newWidth, newHeight, true)
        } else {
            image
        }
    }
}
