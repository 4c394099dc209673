/*
 * Names the four corners of a polygon by sorting its points on x and then sorting each half on y.
 * It also exposes the corners as a clockwise list that starts at the top left.
 */
package app.brisatra.screens

import android.graphics.Point
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon

internal class CornerPoints(polygon: Polygon) {

    val topLeft: Point
    val bottomLeft: Point
    val topRight: Point
    val bottomRight: Point
    val corners: List<Point>

    init {
        // The polygon needs at least four points, or subList throws. With more than four, only the
        // first four points after the x sort are used.
        val pointsSortedByX = polygon.sortedWith(ByXComparator())
        val leftPoints = pointsSortedByX.subList(0, 2).sortedWith(ByTopYComparator())
        val rightPoints = pointsSortedByX.subList(2, 4).sortedWith(ByBottomYComparator())

        // Smaller y is higher on screen, so index 0 is the top point. For example, left points
        // (10,200) and (12,5) give topLeft (12,5) and bottomLeft (10,200).
        topLeft = leftPoints[0]
        bottomLeft = leftPoints[1]
        topRight = rightPoints[0]
        bottomRight  = rightPoints[1]

        corners = listOf(topLeft, topRight, bottomRight, bottomLeft)
    }

    private class ByXComparator : Comparator<Point> {
        override fun compare(o1: Point, o2: Point): Int = o1.x.compareTo(o2.x)
    }

    private class ByTopYComparator : Comparator<Point> {
        override fun compare(o1: Point, o2: Point): Int = o1.y.compareTo(o2.y)
    }

    private class ByBottomYComparator : Comparator<Point> {
        override fun compare(o1: Point, o2: Point): Int = o1.y.compareTo(o2.y)
    }
}
