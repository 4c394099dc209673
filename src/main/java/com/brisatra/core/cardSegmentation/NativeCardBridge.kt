/*
 * Loads the native card segmentation library once, when the object is first used, and turns the
 * flat corner array that the native code returns for a mask and region into four Android points.
 */
package com.brisatra.core.cardSegmentation

import android.graphics.Point
import org.opencv.core.Mat
import org.opencv.core.Rect

object NativeCardBridge {

    init {
        try {
            System.loadLibrary("csegjni")
        } catch (e: Exception) {
            error("Could not load native card segmentation library")
        }
    }

    private external fun getCorners(mask: Long, roiX: Int, roiY: Int, roiW: Int, roiH: Int): IntArray

    fun detectCardCorners(mask: Mat, roi: Rect): ArrayList<Point> {
        val pointsArray = getCorners(mask.nativeObjAddr, roi.x, roi.y, roi.width, roi.height)
        val points = ArrayList<Point>()
        // The native call returns four corners as consecutive x, y pairs.
        for (i in 0 until 8 step 2) {
            // Only the first eight values are read, as x, y at indices 0 and 1, then 2 and 3, and
            // so on, so the native array must hold at least eight ints.
            val point = Point(pointsArray[i], pointsArray[i + 1])
            points.add(point)
        }
        return points
    }

}
