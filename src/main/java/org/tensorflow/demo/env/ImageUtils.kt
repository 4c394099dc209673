package org.tensorflow.demo.env

import kotlin.math.roundToInt

/**
 * Image conversions for camera frames.
 */
object ImageUtils {
    /**
     * Converts the three planes of a YUV_420_888 frame (U and V at half resolution in both directions)
     * into packed ARGB pixels, row by row, with the full-range BT.601 (JFIF) equations.
     */
    @JvmStatic
    fun convertYUV420ToARGB8888(
        yData: ByteArray,
        uData: ByteArray,
        vData: ByteArray,
        width: Int,
        height: Int,
        yRowStride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        out: IntArray
    ) {
        var i = 0
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = yData[row * yRowStride + col].toInt() and 0xFF
                val uvIndex = (row / 2) * uvRowStride + (col / 2) * uvPixelStride
                val u = (uData[uvIndex].toInt() and 0xFF) - 128
                val v = (vData[uvIndex].toInt() and 0xFF) - 128
                val r = (y + 1.402f * v).roundToInt().coerceIn(0, 255)
                val g = (y - 0.344136f * u - 0.714136f * v).roundToInt().coerceIn(0, 255)
                val b = (y + 1.772f * u).roundToInt().coerceIn(0, 255)
                out[i++] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
    }
}
