/*
 * Checks that PerspectiveCropper maps a skewed four-cornered region of a bitmap onto an upright
 * rectangle of a requested aspect ratio. The test draws a tilted document, red on its left and
 * blue on its right, on a white image. It hands the corners to a Polygon in the order top-left,
 * top-right, bottom-right, bottom-left, crops at ratio 0.5, and samples pixels well away from the
 * edges and from the colour split.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PerspectiveCropperTest {

    /**
     * Fills the closed path through the points, in the order given, with solid paint; the points
     * must go round the shape rather than across it.
     */
    private fun Canvas.fill(color: Int, vararg points: Point) = drawPath(Path().apply {
        moveTo(points[0].x.toFloat(), points[0].y.toFloat())
        points.drop(1).forEach { lineTo(it.x.toFloat(), it.y.toFloat()) }
        close()
    }, Paint().apply { this.color = color })

    @Test
    fun cropsASkewedQuadToAnUprightImageOfTheAskedRatio() {
        assertTrue(OpenCVLoader.initDebug())
        // a skewed document: its left half red, its right half blue, on white
        val topLeft = Point(40, 30); val topRight = Point(180, 50); val bottomRight = Point(170, 140); val bottomLeft = Point(30, 120)
        val image = Bitmap.createBitmap(220, 170, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(image).apply {
            // The split runs from (110, 40) on the top edge to (100, 130) on the bottom edge, and
            // both halves share that line.
            fill(Color.RED, topLeft, Point(110, 40), Point(100, 130), bottomLeft)
            fill(Color.BLUE, Point(110, 40), topRight, bottomRight, Point(100, 130))
        }
        val polygon = Polygon().apply { this[0] = topLeft; this[1] = topRight; this[2] = bottomRight; this[3] = bottomLeft }

        val cropped = PerspectiveCropper(polygon).cropBitmap(image, 0.5)

        // The top and bottom edges each span sqrt(140² + 20²) ≈ 141.4 px, giving a width of 141.
        // Half of that is 70.5, and the height comes out as 70.
        assertEquals(141 to 70, cropped.width to cropped.height)
        // Rows near the top, middle and bottom of the crop. Columns 5 and 60 lie left of the split
        // near x 70, and columns 80 and 135 lie right of it, far enough from the boundary that
        // edge blending cannot reach them.
        for (y in listOf(5, 35, 64)) {
            assertEquals(Color.RED, cropped.getPixel(5, y))
            assertEquals(Color.RED, cropped.getPixel(60, y))
            assertEquals(Color.BLUE, cropped.getPixel(80, y))
            assertEquals(Color.BLUE, cropped.getPixel(135, y))
        }
    }
}
