// Stand-in for OpenCV's org.opencv.android.Utils (the served Android AAR carries only Android natives):
// copies pixels between an Android Bitmap and an OpenCV Mat of 8-bit RGBA.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object Utils {
    /** Fills mat with the bitmap's pixels as CV_8UC4, channels in R, G, B, A order. */
    @JvmStatic
    fun bitmapToMat(bmp: Bitmap, mat: Mat) {
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val bytes = ByteArray(pixels.size * 4)
        pixels.forEachIndexed { i, argb ->
            bytes[4 * i] = (argb shr 16).toByte()
            bytes[4 * i + 1] = (argb shr 8).toByte()
            bytes[4 * i + 2] = argb.toByte()
            bytes[4 * i + 3] = (argb ushr 24).toByte()
        }
        mat.create(bmp.height, bmp.width, CvType.CV_8UC4)
        mat.put(0, 0, bytes)
    }

    /** Writes a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat into a bitmap of the same size. */
    @JvmStatic
    fun matToBitmap(mat: Mat, bmp: Bitmap) {
        require(mat.rows() == bmp.height && mat.cols() == bmp.width) { "Mat and Bitmap sizes differ" }
        val rgba = when (mat.type()) {
            CvType.CV_8UC4 -> mat
            CvType.CV_8UC3 -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_RGB2RGBA) }
            CvType.CV_8UC1 -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_GRAY2RGBA) }
            else -> throw IllegalArgumentException("Mat type ${CvType.typeToString(mat.type())} is not 8-bit 1, 3 or 4 channels")
        }
        val bytes = ByteArray(bmp.width * bmp.height * 4)
        rgba.get(0, 0, bytes)
        val pixels = IntArray(bmp.width * bmp.height) { i ->
            (bytes[4 * i + 3].toInt() and 0xFF shl 24) or (bytes[4 * i].toInt() and 0xFF shl 16) or
                (bytes[4 * i + 1].toInt() and 0xFF shl 8) or (bytes[4 * i + 2].toInt() and 0xFF)
        }
        bmp.setPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
    }
}
