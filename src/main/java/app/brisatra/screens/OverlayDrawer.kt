/*
 * Draws the latest FrameResult onto a canvas: a rounded outline around the detected bounds and,
 * when a document was found, a filled strip beneath it with its localized type and country, the
 * document's zones, and the text. Coordinates arrive in frame pixels and are scaled uniformly by
 * canvas width over frame width. draw returns early when no frame result is set, and after the
 * outline when no document is set.
 */
package app.brisatra.screens

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.detection.drawables.DetectionOverlay
import kotlin.math.roundToInt

internal class OverlayDrawer(private val context: Context, private val drawer: DetectionOverlay) {

    private val strokePaint: Paint
    private val fillPaint: Paint
    private val textPaint: TextPaint
    var frameResult: FrameResult? = null

    init {
        val d = context.resources.displayMetrics.density // used for converting to DP
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
            style = Paint.Style.STROKE
            strokeWidth = 12f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeMiter = 100f
        }
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourceUtils.getColor(context, R.color.BrisatraDocumentScanHighlightColor)
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 12f
        }
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // 12 * 2 dp in pixels, e.g. 72 px at density 3; draw overwrites this size whenever a
            // document is present.
            textSize = 12 * 2 * d
            isAntiAlias = true
        }
    }

    @Synchronized
    fun draw(canvas: Canvas) {
        val fr = frameResult ?: return

        // process the frame result and scale to the target canvas
        val d = canvas.width.toFloat() / fr.frameWidth.toFloat()
        val matrix = Matrix().apply { postScale(d, d) }
        // mapRect scales a copy, so fr.bounds keeps its values from one draw to the next.
        val rect = fr.copyBounds().also {
            matrix.mapRect(it)
        }
        val side = fr.getSide()

        // draw the outline path
        val radius = 10f
        // The top corners curve over radius / 2 = 5 px; the bottom offsets are 0f / 2 = 0, so the
        // bottom corners come out square.
        val path = Path().apply {
            moveTo(rect.left + radius / 2, rect.top.toFloat())
            lineTo(rect.right - radius / 2, rect.top.toFloat())
            quadTo(rect.right.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.top + radius / 2)
            lineTo(rect.right.toFloat(), rect.bottom - 0f / 2)
            quadTo(rect.right.toFloat(), rect.bottom.toFloat(), rect.right - 0f / 2, rect.bottom.toFloat())
            lineTo(rect.left + 0f / 2, rect.bottom.toFloat())
            quadTo(
                rect.left.toFloat(),
                rect.bottom.toFloat(),
                rect.left.toFloat(),
                rect.bottom - 0f / 2
            )
            lineTo(rect.left.toFloat(), rect.top + radius / 2)
            quadTo(rect.left.toFloat(), rect.top.toFloat(), rect.left + radius / 2, rect.top.toFloat())
            close()
        }
        canvas.drawPath(path, strokePaint)

        // nothing more to draw without a detected document
        val document = fr.document ?: return
        // A document without a type is labelled with the Unknown type's name.
        val assetKey = document.type ?: DocumentType.Unknown.code

        // pull localized string, styling and positioning for the text block
        val summary = DocumentType
            .getLocalizedName(context, assetKey) + " - " + document.country
        // The text scales with the box: a 400 px tall rect at density 2.625 gives 0.03 * 400 *
        // 2.625 = 31.5 px.
        textPaint.textSize = 0.03f * rect.height() * context.resources.displayMetrics.density
        // The layout wraps and centres the summary within the rect width; its height sets the
        // height of the strip below.
        val layout = StaticLayout(
            summary,
            textPaint,
            rect.width().roundToInt(),
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        )
        val height = layout.height
        val border = 0f
        val bottom = rect.bottom - border
        val bottom2 = rect.bottom + height + border
        val left = rect.left + border
        val right = rect.right - border
        val radius2 = 10f // corner radius of the text background
        // The strip runs from rect.bottom down by the text height, with its lower corners rounded
        // by margins capped at half the width or height. For width 675 and height 40: hMargin 10,
        // vMargin 10, w 655, h 30; for height 12 the vertical margin drops to 6 and h to 6.
        val bubblePath = Path().apply {
            val hMargin = if (radius2 > (right - left) / 2) (right - left) / 2 else radius2
            val vMargin = if (radius2 > (bottom2 - bottom) / 2) (bottom2 - bottom) / 2 else radius2
            val w = (right - left) - 2 * hMargin
            val h = (bottom2 - bottom) - vMargin

            moveTo(right, bottom)
            rLineTo(0f, h)
            rQuadTo(0f, vMargin, -hMargin, vMargin)
            rLineTo(-w, 0f)
            rQuadTo(-hMargin, 0f, -hMargin, -vMargin)
            rLineTo(0f, -h)
            close()
        }
        canvas.drawPath(bubblePath, fillPaint)

        // Zones are painted after the strip and before the text, so the text stays on top.
        document.drawZones(
            context,
            canvas,
            rect,
            side,
            BlockingPaints.createBlockingPaint(
                context,
                0.5
            )
        )

        // draw layout text
        canvas.save()
        // Moving the origin to the rect's bottom-left makes the layout start at the top edge of
        // the strip.
        canvas.translate(rect.left.toFloat(), rect.bottom.toFloat())
        layout.draw(canvas)
        canvas.restore()
    }
}
