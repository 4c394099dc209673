/*
 * Wraps a native text-detection library. locateMrz crops a frame to a region and asks the native
 * side for line locations, an outline of the rotated area and corner points per line. It then
 * packs the results into a ScanFrame. The frame-keyed calls that follow (rotation, releaseFrame)
 * take the ScanFrame timestamp as the frame number. OpenCV Mats are passed by native address for
 * the native code to fill.
 */
package com.brisatra.core.detection.mrzDetector

import android.graphics.Point
import android.graphics.Rect
import app.brisatra.screens.ScanFrame
import org.opencv.core.CvException
import org.opencv.core.Mat

object NativeCharBridge {
    init {
        try {
            System.loadLibrary("nsegjni")
        } catch (e: Exception) {
            error("Could not load native text detection library")
        }
    }

    /**
     * Reads a 4x2 Mat as four (x, y) points, truncating each value to Int; the asserts only run
     * when JVM assertions are enabled.
     */
    private fun Mat.toPoints(): Array<Point> {
        assert(rows() == 4)
        assert(cols() == 2)

        return Array(4) { row ->
            val xPoint = this.row(row).get(0, 0).first().toInt()
            val yPoint = this.row(row).get(0, 1).first().toInt()
            Point(xPoint, yPoint)
        }
    }

    private external fun getMRZLocation(frame: Long, allowed: IntArray, frameNumber: Long, dst: Long,
                                linesMat: Long): IntArray

    fun locateMrz(frame: Mat, allowed: IntArray, timestamp: Long, roi: Rect): ScanFrame? {
        // Converts the Android Rect's left, top, right, bottom form into OpenCV's x, y, width,
        // height form.
        val srcRect = org.opencv.core.Rect(roi.left, roi.top, roi.width(), roi.height())
        try {
            // The region Mat is a view that shares pixel data with frame rather than a copy.
            val roiFrame = Mat(frame, srcRect)

            val rotated = Mat()
            val corners = Mat()
            val locations = getMRZLocation(
                roiFrame.nativeObjAddr,
                allowed,
                timestamp,
                rotated.nativeObjAddr,
                corners.nativeObjAddr
            )
            if (locations.isNotEmpty()) {
                // Each located line has its four corner points stored as a 4x2 block.
                val charLocations = Array(locations.size) { i ->
                    val mat = Mat(corners, org.opencv.core.Rect(0, i * 4, 2, 4))
                    // Each submatrix is released right after it is read; for example, the third
                    // line (i = 2) reads corner rows 8 to 11.
                    mat.toPoints().also { mat.release() }
                }
                // roiFrame passes to the ScanFrame unreleased, while rotated and corners are
                // released once their points have been read.
                return ScanFrame(
                    roiFrame, timestamp, rotated.toPoints(),
                    locations, charLocations, frame.width(), Point(srcRect.x, srcRect.y))
                    .also { rotated.release(); corners.release() }
            }
            // Reached when no lines were found, so the output Mats are freed and null is returned
            // below.
            rotated.release()
            corners.release()
        } catch (e: CvException) {
            // Frames the native code cannot process yield no location.
        }
        return null
    }

    private external fun rotateLines(frame: Long, frameNumber: Long, prefix: Boolean): ArrayList<FloatArray>

    /** Returns the rotated prefix lines of the located MRZ, or null when there are none. */
    fun rotatedPrefixLines(mrzLocation: ScanFrame): ArrayList<FloatArray>? {
        // The true flag requests prefix lines, while rotatedLines passes false for the full set.
        val points = rotateLines(mrzLocation.frame.nativeObjAddr, mrzLocation.timestamp,  true )
        // An empty native list is reported as null.
        return if(points.isEmpty()) null else points
    }

    fun rotatedLines(mrzLocation: ScanFrame): ArrayList<FloatArray>? {
        val points = rotateLines(mrzLocation.frame.nativeObjAddr, mrzLocation.timestamp, false )
        return if(points.isEmpty()) null else points
    }

    private external fun removeFrame(frameNumber: Long)
    fun releaseFrame(mrzLocation: ScanFrame) {
        removeFrame(mrzLocation.timestamp)
    }

    private external fun clearFramesJni()
    fun clearFrames() = clearFramesJni()
}
