/*
 * Draws an animated four-cornered highlight: a translucent filled path with a rounded outline in
 * the document-scan highlight colour. Callers store a start and end value for each of the eight
 * corner coordinates with putPointValue, then call startAnimation. On each frame the animator
 * interpolates every pair and writes the results through the companion's IntSetterProperty objects
 * into the four shared Point fields, then invalidates the overlay. draw builds a closed path from
 * those Points, and quadFromRect gives a quad over the lower band of a rectangle.
 */
package app.brisatra.screens

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import com.brisatra.core.R
import com.brisatra.core.detection.drawables.DetectionOverlay
import kotlin.math.roundToInt

internal class MrzOverlayDrawer(
    internal val context: Context,
    internal val overlay: DetectionOverlay
) {

    internal val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * All four corners start at (-100, -100), so the path lies beyond the canvas's top-left edge
     * until an animation frame moves it. The property setters change these Point objects in place
     * rather than replacing them.
     */
    internal val leftTop = Point(-100, -100)
    internal val rightTop = Point(-100, -100)
    internal val rightBottom = Point(-100, -100)
    internal val leftBottom = Point(-100, -100)

    /**
     * putPointValue uses its own margin argument, which shadows this field inside that method.
     */
    internal val margin = 20

    /**
     * Initializers and init blocks run in declaration order, so this block may touch only the
     * paints; animator, pointValues and properties are declared further down and are still unset
     * here.
     */
    init {
        applyStrokeStyle()
        applyFillStyle()
        applyTextStyle()
    }

    /**
     * Sets the stroke [Paint]'s colour, width, caps, joins and corner rounding.
     *
     * @see Paint
     */
    private fun applyStrokeStyle() {
        strokePaint.color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = ResourceUtils.getDimension(context, R.dimen.default_border_size)
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeMiter = 100f
        // CornerPathEffect rounds every corner of the path with the mrz_border_radius dimension as
        // radius, so the straight-edged quad from draw appears with rounded corners.
        strokePaint.pathEffect = CornerPathEffect(
            ResourceUtils.getDimension(
                context, R.dimen.mrz_border_radius
            )
        )
    }

    /**
     * Sets the fill [Paint]: the highlight colour at low alpha, with rounded corners.
     *
     * @see Paint
     */
    private fun applyFillStyle() {
        // The second block below overrides the colour and style set here. The stroke width, cap,
        // join and miter set here stay on the paint.
        fillPaint.apply {
            color = ResourceUtils.getColor(context, android.R.color.transparent)
            style = Paint.Style.STROKE
            strokeWidth = ResourceUtils.getDimension(context, R.dimen.default_border_size)
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeMiter = 100f
        }
        fillPaint.apply {
            color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
            // Alpha 51 of 255 is 20% opacity. It must come after color, because setting the colour
            // also replaces the alpha channel.
            alpha = 51
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(
                ResourceUtils.getDimension(
                    context, R.dimen.mrz_border_radius
                )
            )
        }
    }

    private fun applyTextStyle() {
        textPaint.apply {
            color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
            style = Paint.Style.FILL
            typeface = ResourcesCompat.getFont(context, R.font.ocrb)
            // Letter spacing is measured in ems, so -0.175 pulls each glyph closer to the next by
            // that fraction of the text size.
            letterSpacing = -.175f
            textAlign = Paint.Align.LEFT
        }
    }

    /**
     * Animates every corner coordinate from its stored start to its stored end over time
     * milliseconds. Values must already be stored with putPointValue; otherwise every pair is
     * still (0, 0) and all corners move to the origin.
     */
    fun startAnimation(time: Long) {
        animator.apply {
            // Cancelling and clearing old listeners first keeps repeated calls from stacking
            // listeners or running two animations on the same Points.
            cancel()
            removeAllUpdateListeners()
            // The identity interpolator makes progress grow linearly with elapsed time.
            interpolator =
                TimeInterpolator { input -> input }
            duration = time
            addUpdateListener {
                // ofFloat(0f, 1f) has no target, so animatedValue is simply the progress from 0 to
                // 1.
                val progress = it.animatedValue as Float
                properties.forEach { property ->
                    property.setValue(
                        this@MrzOverlayDrawer,
                        (pointValues[property.name]?.let { state ->
                            state.first + (state.second - state.first) * progress
                        } ?: return@addUpdateListener).roundToInt()
                    )
                }
                // Invalidating the overlay requests a redraw, which is how draw picks up the newly
                // moved Points.
                overlay.invalidate()
            }
            start()
        }
    }

    private val animator = ObjectAnimator.ofFloat(0f, 1f)

    @Synchronized
    fun draw(canvas: Canvas) {
        // Corners are joined in the order left-top, right-top, right-bottom, left-bottom, so
        // callers must keep this clockwise order to avoid a self-crossing shape.
        val path = Path().apply {
            moveTo(leftTop.x.toFloat(), leftTop.y.toFloat())
            lineTo(rightTop.x.toFloat(), rightTop.y.toFloat())
            lineTo(rightBottom.x.toFloat(), rightBottom.y.toFloat())
            lineTo(leftBottom.x.toFloat(), leftBottom.y.toFloat())
            lineTo(leftTop.x.toFloat(), leftTop.y.toFloat())
            close()
        }
        // The fill is painted first so the opaque outline lies on top of its translucent interior.
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, strokePaint)
    }

    /**
     * Keys must match the names passed to the property objects, because startAnimation looks
     * entries up by property name. Every pair starts as (0 to 0), and putPointValue overwrites it.
     */
    internal val pointValues = mutableMapOf(
        PROPERTY_NAME_LEFT_TOP_X to (0 to 0),
        PROPERTY_NAME_LEFT_TOP_Y to (0 to 0),
        PROPERTY_NAME_RIGHT_TOP_X to (0 to 0),
        PROPERTY_NAME_RIGHT_TOP_Y to (0 to 0),
        PROPERTY_NAME_RIGHT_BOTTOM_X to (0 to 0),
        PROPERTY_NAME_RIGHT_BOTTOM_Y to (0 to 0),
        PROPERTY_NAME_LEFT_BOTTOM_X to (0 to 0),
        PROPERTY_NAME_LEFT_BOTTOM_Y to (0 to 0),
    )

    /**
     * Order here only sets the write order within a frame; each value is found by name, not by
     * position.
     */
    private val properties = listOf(
        leftTopXProperty,
        leftTopYProperty,
        rightTopXProperty,
        rightTopYProperty,
        rightBottomXProperty,
        rightBottomYProperty,
        leftBottomXProperty,
        leftBottomYProperty
    )

    /**
     * Stores the start and end pair for one coordinate and replaces any earlier pair under the
     * same name. The end is (frameValue + margin + frameOffset) * scale, rounded. For example, (100 + 30
     * + 20) * 1.5 gives 225.
     */
    fun putPointValue(
        name: String,
        startValue: Int,
        frameValue: Int,
        frameOffset: Int,
        scale: Float,
        margin: Int
    ) {
        // Only the end value is scaled; startValue is stored as given. Scale multiplies the margin
        // and offset as well as frameValue.
        pointValues[name] = startValue to ((frameValue + margin + frameOffset) * scale).roundToInt()
    }

    companion object {

        private const val PROPERTY_NAME_LEFT_TOP_X = "leftTopX"
        /**
         * Each companion property ties one name constant to reading and writing one coordinate of
         * a corner Point. This lets the animation loop treat all eight coordinates the same way.
         */
        internal val leftTopXProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_LEFT_TOP_X) {
                override fun get(target: MrzOverlayDrawer): Int = target.leftTop.x

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.leftTop.x = value
                }
            }

        private const val PROPERTY_NAME_LEFT_TOP_Y = "leftTopY"
        internal val leftTopYProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_LEFT_TOP_Y) {
                override fun get(target: MrzOverlayDrawer): Int = target.leftTop.y

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.leftTop.y = value
                }
            }

        private const val PROPERTY_NAME_RIGHT_TOP_X = "rightTopX"
        internal val rightTopXProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_RIGHT_TOP_X) {
                override fun get(target: MrzOverlayDrawer): Int = target.rightTop.x

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.rightTop.x = value
                }
            }

        private const val PROPERTY_NAME_RIGHT_TOP_Y = "rightTopY"
        internal val rightTopYProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_RIGHT_TOP_Y) {
                override fun get(target: MrzOverlayDrawer): Int = target.rightTop.y

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.rightTop.y = value
                }
            }

        private const val PROPERTY_NAME_LEFT_BOTTOM_X = "leftBottomX"
        internal val leftBottomXProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_LEFT_BOTTOM_X) {
                override fun get(target: MrzOverlayDrawer): Int = target.leftBottom.x

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.leftBottom.x = value
                }
            }

        private const val PROPERTY_NAME_LEFT_BOTTOM_Y = "leftBottomY"
        internal val leftBottomYProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_LEFT_BOTTOM_Y) {
                override fun get(target: MrzOverlayDrawer): Int = target.leftBottom.y

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.leftBottom.y = value
                }
            }

        private const val PROPERTY_NAME_RIGHT_BOTTOM_X = "rightBottomX"
        internal val rightBottomXProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_RIGHT_BOTTOM_X) {
                override fun get(target: MrzOverlayDrawer): Int = target.rightBottom.x

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.rightBottom.x = value
                }
            }

        private const val PROPERTY_NAME_RIGHT_BOTTOM_Y = "rightBottomY"
        internal val rightBottomYProperty =
            object : IntSetterProperty<MrzOverlayDrawer>(PROPERTY_NAME_RIGHT_BOTTOM_Y) {
                override fun get(target: MrzOverlayDrawer): Int = target.rightBottom.y

                override fun setValue(target: MrzOverlayDrawer, value: Int) {
                    target.rightBottom.y = value
                }
            }

        /**
         * Places the quad across 4% to 96% of the rectangle's width and 70% to 92% of its height.
         * For example, a rectangle at (0, 0) with width 1000 and height 500 gives corners (40,
         * 350), (960, 350), (960, 460) and (40, 460).
         */
        fun quadFromRect(rect: Rect) = Quad(
            Point(
                (rect.left + rect.width() * .04).roundToInt(),
                (rect.top + rect.height() * .7).roundToInt()
            ), Point(
                (rect.left + rect.width() * .96).roundToInt(),
                (rect.top + rect.height() * .7).roundToInt()
            ), Point(
                (rect.left + rect.width() * .96).roundToInt(),
                (rect.top + rect.height() * .92).roundToInt()
            ), Point(
                (rect.left + rect.width() * .04).roundToInt(),
                (rect.top + rect.height() * .92).roundToInt()
            )
        )
    }
}
