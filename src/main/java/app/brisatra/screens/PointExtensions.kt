package app.brisatra.screens

import android.graphics.Point

/**
 * Converts an Android Graphics Point to an OpenCV Point.
 *
 * @return The equivalent OpenCV Point.
 */
fun Point.toOpenCvPoint(): org.opencv.core.Point =
    org.opencv.core.Point(x.toDouble(), y.toDouble())
