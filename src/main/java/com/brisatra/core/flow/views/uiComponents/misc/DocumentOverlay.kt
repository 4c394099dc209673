/*
 * Draws a camera guide over the view: a framing rectangle shown as four corner marks or a rounded
 * border, optional shaded detection zones, and an instruction label above the frame. Each public
 * show method computes framingRect from the view width, and from the document's millimetre aspect
 * ratio when a document is given. It publishes a detection band through DetectionHub, sets
 * drawMode and posts an invalidate. onDraw then switches on drawMode. framingRect, detectionRects,
 * drawMode and cornerSize are shared between those methods and onDraw. All geometry comes from
 * width and height, so results computed before layout are based on a zero size.
 */
package com.brisatra.core.flow.views.uiComponents.misc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.lifecycle.MutableLiveData

import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.DetectionHub
import app.brisatra.screens.Document
import app.brisatra.screens.DocumentZone
import app.brisatra.screens.RectScaler
import app.brisatra.screens.ResourceUtils
import app.brisatra.screens.getZonesForSide
import app.brisatra.screens.toRect

import com.brisatra.core.R
import com.brisatra.core.internal.Side

import kotlin.math.max

class DocumentOverlay : View {

    /**
     * Frame in view pixels; onDraw uses it to place the corners, the border and the instruction
     * label.
     */
    internal var framingRect: Rect
    /**
     * Only showDocumentSide fills this list, and onDraw reads it only in DOCUMENT_WHOLE mode.
     */
    private var detectionRects: List<Rect> = emptyList()

    /**
     * onDraw reads only the value current at draw time.
     */
    internal val instructionText: MutableLiveData<String> = MutableLiveData()

    internal lateinit var staticDocumentBorderPaint: Paint
    private lateinit var cornerPaint: Paint
    private lateinit var instructionTextTextPaint: TextPaint
    private lateinit var instructionTextBackgroundPaint: Paint
    private lateinit var eraserPaint: Paint

    enum class DrawMode { NONE, DEFAULT_BORDER, DEFAULT_CORNERS, DOCUMENT_BORDER, DOCUMENT_WHOLE }

    private var drawMode = DrawMode.DEFAULT_CORNERS

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)

        initStaticDocumentBorderPaint()
        initCornerPaint()
        initCroppingPaint()
        initInstructionTextPaint()
        initInstructionBackgroundPaint()
        initDisplayScale()
        initEraserPaint()

        // Width and height are still 0 here, so this rect has zero width and lies above the view
        // until onSizeChanged replaces it.
        framingRect = computeFramingRect(height)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    private fun initCroppingPaint() {
        val croppingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        croppingPaint.color = ResourceUtils.getColor(context, R.color.BrisatraCroppingOverlayColor)
    }

    private fun initStaticDocumentBorderPaint() {
        staticDocumentBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        staticDocumentBorderPaint.color =
            ResourceUtils.getColor(context, R.color.BrisatraCameraOverlayColor)
        staticDocumentBorderPaint.style = Paint.Style.STROKE
        val strokeWidth = ResourceUtils.getDimension(context, R.dimen.default_border_size)
        staticDocumentBorderPaint.strokeWidth = strokeWidth
        staticDocumentBorderPaint.isAntiAlias = true
        staticDocumentBorderPaint.pathEffect = CornerPathEffect(24f)
    }

    private fun initCornerPaint() {
        cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cornerPaint.color = ResourceUtils.getColor(context, R.color.BrisatraCameraOverlayColor)
        cornerPaint.style = Paint.Style.STROKE
        val strokeWidth = ResourceUtils.getDimension(context, R.dimen.default_border_size)
        cornerPaint.strokeWidth = strokeWidth
        cornerPaint.isAntiAlias = true
    }

    private fun initInstructionTextPaint() {
        instructionTextTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        instructionTextTextPaint.color =
            ResourceUtils.getColor(context, R.color.BrisatraCameraHintBoxTextColor)
        val textSize = ResourceUtils.getDimension(context, R.dimen.bottom_text_size)
        instructionTextTextPaint.textSize = textSize
    }

    private fun initDisplayScale() {
        BlockingPaints.createBlockingPaint(context, 1.0)
    }

    private fun initEraserPaint() {
        eraserPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        eraserPaint.setStyle(Paint.Style.FILL)
        eraserPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
    }

    private fun initInstructionBackgroundPaint() {
        instructionTextBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        instructionTextBackgroundPaint.color =
            ResourceUtils.getColor(context, R.color.BrisatraCameraHintBoxBackgroundColor)
        instructionTextBackgroundPaint.style = Paint.Style.FILL
        // 113 / 255 ≈ 0.443.
        val alpha = 113 // 44.3% opacity
        instructionTextBackgroundPaint.alpha = alpha
    }

    /**
     * Length in pixels of each corner arm. DEFAULT_CORNERS drawing resets it to 40 dp, and the
     * label wrap width subtracts it in every mode.
     */
    private var cornerSize = 100

    private fun drawCorner(
        point: Point,
        corner: Corner,
        canvas: Canvas
    ) {
        val path = Path()
        // Draws an L shape: from the vertical arm's end to the corner point, then out along the
        // horizontal arm. The offset signs point both arms into the frame, so TOP_RIGHT (-1, 1) at
        // (x, y) runs (x, y+size) → (x, y) → (x−size, y).
        path.moveTo(point.x.toFloat(), point.y.toFloat() + corner.offsets.second * cornerSize)
        path.lineTo(point.x.toFloat(), point.y.toFloat())
        path.lineTo(point.x.toFloat() + corner.offsets.first * cornerSize, point.y.toFloat())

        canvas.drawPath(path, cornerPaint)
    }

    private fun drawDocumentBorder(canvas: Canvas) {
        val rect = RectF(framingRect)
        val path = Path()
        path.moveTo(rect.left, rect.top)
        path.lineTo(rect.right, rect.top)
        path.lineTo(rect.right, rect.bottom)
        path.lineTo(rect.left, rect.bottom)
        path.lineTo(rect.left, rect.top)
        path.close()
        canvas.drawPath(path, staticDocumentBorderPaint);
    }

    /**
     * The height parameter sets the frame height, while this.height is the view height. The frame
     * is 92% of the view width, centred horizontally.
     */
    private fun computeFramingRect(height: Int): Rect {
        val size = Point(width, this.height)
        val marginPixels = (0.92f * size.x).toInt()
        val textHeight =
            ResourceUtils.getDimension(context, R.dimen.bottom_text_overlay_height).toInt()

        // Centered horizontally, vertically centered in the space above the bottom text
        val left = (size.x - marginPixels) / 2
        // Centres the frame vertically in the space above the bottom text. For example, view
        // 1000×2000, textHeight 200 and frame height 580 give top 610 and bottom 1190, with left
        // 40 and right 960.
        val top = (size.y - textHeight - height) / 2
        val right = left + marginPixels
        val bottom = top + height
        return Rect(left, top, right, bottom)
    }

    private fun computeDocumentRect(document: Document): Rect {
        // The frame keeps the document's proportions: 100×50 mm gives 0.5, so a 1000 px wide view
        // gets a frame height of 460.
        val aspectRatio = document.heightMm.toFloat() / document.widthMm.toFloat()
        val height = width * 0.92f * aspectRatio
        val framingRect = computeFramingRect(height.toInt())
        return framingRect
    }

    /**
     * first is the x direction and second the y direction of the arms drawn from the corner point.
     */
    enum class Corner(val offsets: Pair<Int, Int>) {
        TOP_LEFT(Pair(1, 1)),
        TOP_RIGHT(Pair(-1, 1)),
        BOTTOM_RIGHT(Pair(-1, -1)),
        BOTTOM_LEFT(Pair(1, -1))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (drawMode) {
            DrawMode.NONE -> return
            DrawMode.DEFAULT_BORDER -> drawDocumentBorder(canvas)
            DrawMode.DEFAULT_CORNERS -> {
                // Converts 40 dp to pixels, for example 100 px at density 2.5.
                this.cornerSize = (40 * context.resources.displayMetrics.density).toInt()
                drawCorner(Point(framingRect.left, framingRect.top), Corner.TOP_LEFT, canvas)
                drawCorner(Point(framingRect.right, framingRect.top), Corner.TOP_RIGHT, canvas)
                drawCorner(Point(framingRect.right, framingRect.bottom), Corner.BOTTOM_RIGHT, canvas)
                drawCorner(Point(framingRect.left, framingRect.bottom), Corner.BOTTOM_LEFT, canvas)
            }

            DrawMode.DOCUMENT_BORDER -> {
                drawDocumentBorder(canvas)
            }

            DrawMode.DOCUMENT_WHOLE -> {
                // framingRect and detectionRects keep the positions computed from the document rect.
                drawDocumentBorder(canvas)

                // Draw the detection zones offscreen, then blend them onto the canvas
                val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
                val tempCanvas = Canvas(bitmap)
                for (rect in detectionRects) {
                    tempCanvas.drawRect(rect, BlockingPaints.createBlockingPaint(context, 1.0))
                }
                canvas.drawBitmap(
                    bitmap, 0f, 0f,
                    BlockingPaints.createBlockingPaint(context, 0.5)
                )
                // Frees the bitmap's pixels at once, since the next draw creates a new one.
                bitmap.recycle()
            }
        }

        // The label is drawn in every mode that reaches here, because NONE returns early.
        val text = instructionText.value
        if (!text.isNullOrEmpty()) {
            val paddingPx = 6 * resources.displayMetrics.density
            // The text wraps narrower than the frame, but never below 200 px. For example, frame
            // 920, cornerSize 100 and padding 15 give 920 − 300 − 15 = 605.
            val textWrapWidth =
                max(framingRect.width() - 3f * cornerSize - paddingPx, 200f)

            val staticLayout = StaticLayout(
                text, instructionTextTextPaint, textWrapWidth.toInt(),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )

            // Centres the wrap width, not the measured text width, on the frame's horizontal
            // centre.
            val textX =
                framingRect.left + framingRect.width() / 2 - textWrapWidth / 2f
            // With corner marks, the label is centred vertically on the frame's top edge. In the
            // other modes its bottom sits one text height above that edge.
            val textY =
                if (listOf(DrawMode.DEFAULT_CORNERS, DrawMode.NONE).contains(drawMode)) framingRect.top.toFloat() - staticLayout.height / 2
                else framingRect.top - 2f * staticLayout.height

            // Pads the text block by paddingPx on every side to form the label's background.
            val labelRect = RectF(
                textX - paddingPx,
                textY - paddingPx,
                textX + staticLayout.width + paddingPx,
                textY + staticLayout.height + paddingPx
            )
            canvas.drawRoundRect(
                labelRect,
                50f,
                50f,
                instructionTextBackgroundPaint
            )
            // StaticLayout draws at the origin, so the canvas is shifted to the text position and
            // restored afterwards.
            canvas.save()
            canvas.translate(textX, textY)
            staticLayout.draw(canvas)
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Replaces framingRect with the default rect, including after a document frame was shown,
        // while drawMode stays unchanged.
        updateFramingRect()
    }

    fun showDocumentBorder(document: Document) {
        val rect = computeDocumentRect(document)
        // The detection band is published before the frame and mode change, and postInvalidate can
        // be called from any thread.
        setDetectionRect(rect)
        framingRect = rect
        drawMode = DrawMode.DOCUMENT_BORDER
        postInvalidate()
    }

    fun showDocumentSide(document: Document, side: Side) {
        val documentRect = computeDocumentRect(document)
        setDetectionRect(documentRect)
        framingRect = documentRect

        // Zone rects are placed relative to the document rect.
        val detectionZones: List<DocumentZone> = document.getZonesForSide(side)
        // Every zone is converted to a rect using the document rect computed just above.
        detectionRects = detectionZones.map { zone ->
            zone.toRect(documentRect)
        }
        drawMode = DrawMode.DOCUMENT_WHOLE
        postInvalidate()
    }

    fun hideOverlay() {
        drawMode = DrawMode.NONE
        postInvalidate()
    }

    fun showDefaultBorder() {
        this.framingRect = getFramingRect()
        drawMode = DrawMode.DEFAULT_BORDER
        postInvalidate()
    }

    private fun getFramingRect(): Rect {
        // Default frame: 92% of the view width, height 0.631 times that width
        val height = width * 0.92f * 0.631f
        return computeFramingRect(height.toInt())
    }

    private fun updateFramingRect() {
        val rect = getFramingRect()
        setDetectionRect(rect)
        framingRect = rect
    }

    /**
     * Builds a full-width band from a quarter of the frame width above its bottom edge to a tenth
     * below it. For example, bottom 1190 and width 920 give 960 to 1282.
     */
    private fun setDetectionRect(framingRect: Rect) {
        // Full-width band around the bottom edge of the framing rect
        val rect = Rect(
            0,
            (framingRect.bottom - framingRect.width() * 0.25).toInt(),
            width,
            (framingRect.bottom + framingRect.width() * 0.1).toInt()
        )
        // postValue lets callers on any thread publish the band, which is sent together with the
        // view width.
        DetectionHub.detectionRectLiveData.postValue(RectScaler(rect, width))
    }

    fun showDefaultCorners() {
        this.framingRect = getFramingRect()
        drawMode = DrawMode.DEFAULT_CORNERS
        postInvalidate()
    }
}
