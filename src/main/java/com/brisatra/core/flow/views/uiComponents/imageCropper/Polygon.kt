package com.brisatra.core.flow.views.uiComponents.imageCropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import com.brisatra.core.BrisatraData
import com.brisatra.core.internal.Side
import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.CornerPoints
import app.brisatra.screens.getZonesForSide
import app.brisatra.screens.toOpenCvPoint
import kotlinx.serialization.Serializable
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.imgproc.Imgproc
import java.util.ArrayList
import kotlin.math.atan2
import org.opencv.core.Point as OpenCvPoint

/**
 * A polygon class to hold corner points
 */
@Serializable
class Polygon : ArrayList<Point>() {

	companion object {

		/** number of corners, always 4 */
		const val NUMBER_OF_CORNERS = 4

	}

	private var isConvex: Boolean = true

	init {
		// add default points
		for (i in 0 until NUMBER_OF_CORNERS) {
			// Four points always exist, so indexes 0 to 3 in setPoint and setFromArray are valid.
			add(Point(0, 0))
		}
	}

	/** sets the point at index */
	private fun setPoint(index: Int, x: Int, y: Int) {
		// An out-of-range index is ignored without any error.
		if (index <= size - 1 && index >= 0) {
			this[index].x = x
			this[index].y = y
		}
	}

	/** returns a path for the corner points, to be drawn on the canvas */
	private fun getRectanglePath(cropRectangle: CornerPoints): Path {
		val a: Point = cropRectangle.topLeft
		val b: Point = cropRectangle.topRight
		val c: Point = cropRectangle.bottomLeft
		val d: Point = cropRectangle.bottomRight
		val path = Path()
		path.moveTo(a.x.toFloat(), a.y.toFloat())
		path.lineTo(b.x.toFloat(), b.y.toFloat())
		// Corners are visited top-left, top-right, bottom-right, bottom-left, so the path follows
		// the edges instead of crossing a diagonal.
		path.lineTo(d.x.toFloat(), d.y.toFloat())
		path.lineTo(c.x.toFloat(), c.y.toFloat())
		path.lineTo(a.x.toFloat(), a.y.toFloat())
		return path
	}

	/** makes sure that all corner points are inside the viewport */
	private fun correctPoints(maxWidth: Int, maxHeight: Int) {
		for (p in this) {
			if (p.x < 0) p.x = 0
			if (p.x > maxWidth) p.x = maxWidth
			if (p.y < 0) p.y = 0
			if (p.y > maxHeight) p.y = maxHeight
		}
	}

	/**
	 * draws the dark background over anything that is NOT the document
	 */
	private fun drawBackground(rectangle: CornerPoints, canvas: Canvas, backgroundPaint: Paint) {
		val path = getRectanglePath(rectangle)
		// The inverse fill type paints everything outside the quad and leaves the inside
		// uncovered.
		path.fillType = Path.FillType.INVERSE_WINDING
		canvas.drawPath(path, backgroundPaint)
	}

	/**
	 * draws the border line on the quad
	 */
	private fun drawBorder(rectangle: CornerPoints, canvas: Canvas, borderPaint: Paint) {
		val path = getRectanglePath(rectangle)
		canvas.drawPath(path, borderPaint)
	}

	/** Checks if the support polygon for this shape is convex */
	private fun checkConvexity(rectangle: CornerPoints): Boolean {
		val length = size
		for (pointIndex in 0 until length) {
			// Every corner must give a strictly negative angle. One corner turning the other way,
			// or a zero angle from collinear or repeated points, marks the quad as not convex.
			if (getAngleForPoint(pointIndex, rectangle) >= 0) {
				return false
			}
		}
		return true
	}

	/** returns the corner angle for a specific point in this polygon */
	private fun getAngleForPoint(pointIndex: Int, rectangle: CornerPoints): Double {
		// Kotlin's % keeps the sign of the dividend, so size is added before the final %. For
		// index 0 of 4: (0 - 1) % 4 = -1, then (4 + -1) % 4 = 3, the last corner.
		val prevPointIndex = (size + (pointIndex - 1) % size) % size
		val nextPointIndex = (pointIndex + 1) % size
		val prevPoint: Point = rectangle.corners[prevPointIndex]
		val point: Point = rectangle.corners[pointIndex]
		val nextPoint: Point = rectangle.corners[nextPointIndex]
		return calculateAngle(prevPoint, point, nextPoint)
	}

	/** returns the angle between three points */
	private fun calculateAngle(prevPoint: Point, centerPoint: Point, nextPoint: Point): Double {
		val A = Point(centerPoint.x - prevPoint.x, centerPoint.y - prevPoint.y)
		val B = Point(centerPoint.x - nextPoint.x, centerPoint.y - nextPoint.y)
		// atan2(cross, dot) gives the signed angle between A and B, in (-π, π]. For A = (1, 0) and
		// B = (0, 1): cross = 1, dot = 0, giving π/2.
		return atan2((A.x * B.y - A.y * B.x).toDouble(), (A.x * B.x + A.y * B.y).toDouble())
	}

	// ~~~~~~~ Functions for handling external input ~~~~~~

	/** sets points belonging to this polygon to the image corners */
	internal fun setFromBitmap(bitmap: Bitmap) {
		setPoint(0, 0, 0) // top left
		setPoint(1, bitmap.width, 0) // top right
		setPoint(2, bitmap.width, bitmap.height) // bottom right
		setPoint(3, 0, bitmap.height) // bottom left
	}

	/** sets the corner points of this polygon from a given array */
	internal fun setFromArray(points: ArrayList<Point>) {
		// Any other count is ignored and the previous corners stay. The given Point objects are
		// stored as they are, not copied.
		if (points.size != NUMBER_OF_CORNERS) return
		this[0] = points[0] // top left
		this[1] = points[1] // top right
		this[2] = points[2] // bottom right
		this[3] = points[3] // bottom left
	}

	// ~~~~~~~ Functions for drawing the overlay ~~~~~~

	/**
	 * Draws the document corner polygon. Dark background, border and (if the polygon is convex) text zones
	 */
	internal fun draw(
		context: Context,
		canvas: Canvas,
		borderPaint: Paint,
		backgroundPaint: Paint,
		blockPaint: Paint,
		maxWidth: Int,
		maxHeight: Int
	) {
		// Clamping must come before CornerPoints is built so every drawing step uses in-bounds
		// points. The Point objects from setFromArray are the caller's own, so the caller's points
		// are moved too.
		correctPoints(maxWidth, maxHeight)
		val cropRectangle = CornerPoints(this)
		drawBackground(cropRectangle, canvas, backgroundPaint)
		drawBorder(cropRectangle, canvas, borderPaint)
		// Recomputed on every draw from the clamped points. Text zones are only mapped onto a quad
		// that passes this check.
		isConvex = checkConvexity(cropRectangle)
		if (isConvex) {
			drawBlockingTemplate(context, cropRectangle, canvas, blockPaint)
		}
	}

	/**
	 * Draws the document template. Text zones are drawn to an external canvas first.
	 */
	internal fun drawBlockingTemplate(
		context: Context,
		rectangle: CornerPoints,
		canvas: Canvas,
		blockPaint: Paint,
		documentSide: Side? = null
	) {
		// Get MRZ (either scanned or pending until captured)
		val mrz = BrisatraData.ScanState.document
			?: BrisatraData.ScanState.pending?.recognition?.document
			?: return

		// An explicit documentSide takes priority over the pending recognition's side.
		val side = documentSide
			?: BrisatraData.ScanState.pending?.recognition?.getSide()
			?: return // need a side to draw

		// Zones are painted into a separate bitmap, then drawn once with blockPaint. blockPaint
		// then applies to the combined shape, not to each zone separately.
		val blockedMap = Bitmap.createBitmap(
			canvas.width,
			canvas.height,
			Bitmap.Config.ARGB_8888
		)
		val blockedMapCanvas = Canvas(blockedMap)

		// The template is the unit square, so zone coordinates act as fractions of the document. A
		// zone with top 0 lies on the quad's top edge.
		val templatePivots = MatOfPoint2f(
			OpenCvPoint(0.0, 0.0),
			OpenCvPoint(1.0, 0.0),
			OpenCvPoint(1.0, 1.0),
			OpenCvPoint(0.0, 1.0)
		)

		// corners of the destination quad
		val rectanglePivots = MatOfPoint2f(
			rectangle.topLeft.toOpenCvPoint(),
			rectangle.topRight.toOpenCvPoint(),
			rectangle.bottomRight.toOpenCvPoint(),
			rectangle.bottomLeft.toOpenCvPoint()
		)

		// Both point lists use the order top-left, top-right, bottom-right, bottom-left. Changing
		// one without the other would mirror or twist the mapping.
		val perspectiveTransform = Imgproc.getPerspectiveTransform(templatePivots, rectanglePivots)
		val rawZones = mrz.getZonesForSide(side)

		for (zone in rawZones) {
			val topLeft = PointF(zone.x.toFloat(), zone.y.toFloat())
			val topRight = PointF(zone.x.toFloat() + zone.width.toFloat(), zone.y.toFloat())
			val bottomLeft = PointF(zone.x.toFloat(), zone.y.toFloat() + zone.height.toFloat())
			val bottomRight = PointF(zone.x.toFloat() + zone.width.toFloat(), zone.y.toFloat() + zone.height.toFloat())

			val sourceRectangle = MatOfPoint2f(
				OpenCvPoint(topLeft.x.toDouble(), topLeft.y.toDouble()),
				OpenCvPoint(topRight.x.toDouble(), topRight.y.toDouble()),
				OpenCvPoint(bottomRight.x.toDouble(), bottomRight.y.toDouble()),
				OpenCvPoint(bottomLeft.x.toDouble(), bottomLeft.y.toDouble())
			)
			val rectangleTransformedToDestination = Mat()
			Core.perspectiveTransform(sourceRectangle, rectangleTransformedToDestination, perspectiveTransform)
			val rectanglePath = Path()

			// The result holds one point per row, each as a two-value [x, y] array.
			rectanglePath.moveTo(
				rectangleTransformedToDestination[0, 0][0].toFloat(),
				rectangleTransformedToDestination[0, 0][1].toFloat()
			)
			rectanglePath.lineTo(
				rectangleTransformedToDestination[1, 0][0].toFloat(),
				rectangleTransformedToDestination[1, 0][1].toFloat()
			)
			rectanglePath.lineTo(
				rectangleTransformedToDestination[2, 0][0].toFloat(),
				rectangleTransformedToDestination[2, 0][1].toFloat()
			)
			rectanglePath.lineTo(
				rectangleTransformedToDestination[3, 0][0].toFloat(),
				rectangleTransformedToDestination[3, 0][1].toFloat()
			)
			rectanglePath.close()
			sourceRectangle.release()
			rectangleTransformedToDestination.release()

			blockedMapCanvas.drawPath(rectanglePath, BlockingPaints.createBlockingPaint(context, 1.0))
		}
		templatePivots.release()
		rectanglePivots.release()
		perspectiveTransform.release()

		canvas.drawBitmap(blockedMap, 0f, 0f, blockPaint)
		// A new bitmap is created on each call, so it is released once it has been drawn.
		blockedMap.recycle()
	}
}
