/*
 * Wraps an OpenCV frame with its line data and four corners, read clockwise from top-left.
 */
package app.brisatra.screens

import android.graphics.Point
import org.opencv.core.Mat

class ScanFrame(
  val frame: Mat,
  val timestamp: Long,
  corners: Array<Point>,
  val lineSizes: IntArray,
  lineContours: Array<Array<Point>>,
  val frameWidth: Int,
  val offset: Point
) {
  init {
    assert(corners.size == 4)
  }

  val topLeft = corners[0]
  val topRight = corners[1]
  val bottomRight = corners[2]
  val bottomLeft = corners[3]
}
