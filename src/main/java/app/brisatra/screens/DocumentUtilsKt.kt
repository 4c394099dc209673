/*
 * Reads documents through their zones. Each zone's side code goes through toSide, so "F" and
 * "FRONT" match the same side, and MRZ_SIDE resolves to whichever side the MRZ zone is on.
 * getZonesForSide keeps only blocking zones, and drawZones paints those.
 */
package app.brisatra.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.internal.Side
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.DocumentZoneResult

fun Document.countSides(): Int {
    // Raw side strings are compared, so zones on "F", "F" and "B" count 2, while "F" and "FRONT"
    // would count 2 as well; no zones gives 1.
    val uniqueZones = zones.distinctBy { it.side }
    return if (uniqueZones.isEmpty()) 1 else uniqueZones.size
}

// Maps the side code stored on a zone to a Side
private fun String?.toSide(): Side {
    return when {
        this == "MRZ_SIDE" -> Side.MRZ_SIDE
        this == "F" || this == "FRONT" -> Side.FRONT
        this == "B" || this == "BACK" -> Side.BACK
        else -> Side.UNKNOWN
    }
}

fun Document.findMrzZone(): DocumentZone? {
    // Titles are matched ignoring case, and the first match wins.
    return zones.firstOrNull { it.title.equals("MRZ", true) }
}

fun Document.getSide(): Side {
    // With no MRZ zone the null side maps to UNKNOWN.
    return findMrzZone()?.side.toSide()
}

fun Document.getZonesForSide(side: Side): ArrayList<DocumentZone> {
    val count = zones.filter { it.isBlocking }
    // An MRZ zone on "B" makes an MRZ_SIDE request return the blocking BACK zones; with no MRZ
    // zone only unrecognised codes match.
    val targetSide = if (side == Side.MRZ_SIDE) this.getSide() else side
    return ArrayList(count.filter { it.side.toSide() == targetSide })
}

fun Document.toDocumentResult(): DocumentResult {
    val out = zones.map {
        DocumentZoneResult(
            it.title,
            it.side,
            it.x,
            it.y,
            it.width,
            it.height,
            it.isBlocking,
        )
    }
    return DocumentResult(
        uuid,
        type,
        model,
        country,
        widthMm,
        heightMm,
        sampleFront ?: String.EMPTY,
        mrzType,
        mrzStart,
        nfcType,
        out,
        countSides()
    )
}

fun Document.drawZones(
    context: Context,
    canvas: Canvas,
    position: RectF,
    side: Side,
    paint: Paint
) {
    // Zones go onto an offscreen bitmap of canvas size that is drawn once with paint, so paint's
    // settings apply to all zones together; it is recycled afterwards.
    val cbmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
    val ccanvas = Canvas(cbmp)
    val cpaint = BlockingPaints.createBlockingPaint(context, 1.0)

    val z = this.getZonesForSide(side)
    z.forEach { zone ->
        val crop = Rect().apply { position.round(this) }
        val blockedRect = zone.toRect(crop)
        ccanvas.drawRect(blockedRect, cpaint)
    }
    canvas.drawBitmap(cbmp, 0f, 0f, paint)
    cbmp.recycle()
}
