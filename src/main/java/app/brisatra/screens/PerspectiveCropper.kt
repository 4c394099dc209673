package app.brisatra.screens

import android.graphics.Bitmap
import com.brisatra.core.extensions.toMat
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * A class for performing perspective cropping of a Bitmap using a given quadrilateral polygon.
 *
 * This class uses OpenCV to transform an irregular quadrilateral region (defined by 4 corner points)
 * into a rectangular image. It also dynamically calculates the output dimensions based on the shape
 * of the polygon and the provided height-to-width ratio.
 *
 * @property polygon The [Polygon] object defining the four corners of the region to be cropped.
 */
class PerspectiveCropper(val polygon: Polygon) {

    internal var selectedIndex = -1

    fun cropBitmap(bmp: Bitmap, ratio: Double): Bitmap {

        val mat: Mat = bmp.toMat()

        // Source corners run top-left, top-right, bottom-right, bottom-left.
        val cornerPoints = CornerPoints(polygon);

        val srcPoints = MatOfPoint2f(
            cornerPoints.topLeft.toOpenCvPoint(),
            cornerPoints.topRight.toOpenCvPoint(),
            cornerPoints.bottomRight.toOpenCvPoint(),
            cornerPoints.bottomLeft.toOpenCvPoint()
        )

        // Width is the longer of the edges polygon[0]-polygon[1] and polygon[2]-polygon[3]. For
        // example, edges of 300 and 400 give 400.
        val width = max(
            sqrt((polygon[0].x - polygon[1].x)
                .toDouble().pow(2.0) + (polygon[0].y - polygon[1].y)
                .toDouble().pow(2.0)),
            sqrt((polygon[2].x - polygon[3].x)
                .toDouble().pow(2.0) + (polygon[2].y - polygon[3].y)
                .toDouble().pow(2.0))
        )
        // Height comes from the ratio, not the polygon. For example, width 400 with ratio 0.63
        // gives 252.
        val height = ratio * width

        val dstPoints = MatOfPoint2f(
            Point(0.0, 0.0),
            Point(width, 0.0),
            Point(width, height),
            Point(0.0, height)
        )

        val warpMat = Mat()
        val perspectiveTransform = Imgproc.getPerspectiveTransform(srcPoints, dstPoints)
        Imgproc.warpPerspective(
            mat,
            warpMat,
            perspectiveTransform,
            Size(width, height)
        )

        // The bitmap is sized from the warped Mat because matToBitmap needs matching dimensions.
        val croppedBmp: Bitmap = Bitmap.createBitmap(warpMat.width(), warpMat.height(), Bitmap.Config.ARGB_8888)

        Utils.matToBitmap(warpMat, croppedBmp)
        listOf(mat, srcPoints, dstPoints, perspectiveTransform, warpMat).forEach { it.release() }
        return croppedBmp
    }
}
