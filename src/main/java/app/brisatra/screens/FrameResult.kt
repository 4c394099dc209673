/*
 * Holds one recognition result: an optional label, value, confidence, bounds and source document,
 * plus the frame width. toString joins the fields that are present into one line. getSide turns
 * the value into a Side, or for MRZ_SIDE uses the document's MRZ zone.
 */
package app.brisatra.screens

import android.graphics.RectF
import com.brisatra.core.internal.Side

class FrameResult(
    val label: String?,
    val value: String?,
    var document: Document?,
    val confidence: Float?,
    var bounds: RectF?,
    val frameWidth: Int,
) {
    /**
     * Omitting frameWidth defaults it to 0.
     */
    constructor(label: String?, value: String?, document: Document?, confidence: Float?, bounds: RectF?) : this(label, value, document, confidence, bounds, 0)

    /**
     * Returns a new RectF, so callers can change it without moving this result's bounds.
     */
    fun copyBounds(): RectF {
        return RectF(bounds)
    }

    override fun toString(): String {
        val builder = StringBuilder()
        label?.let {
            builder.append("[").append(it).append("] ")
        }
        if (value != null) {
            builder.append("$value ")
        }
        confidence?.let {
            // A confidence of 0.873 prints as (87.3%). The finished text is trimmed, so label ID
            // and value X alone give [ID] X.
            builder.append(String.format("(%.1f%%) ", it * 100))
        }
        if (bounds != null) {
            builder.append("$bounds ")
        }
        return builder.toString().trim { it <= ' ' }
    }

    fun getSide(): Side {
        val v = value ?: return Side.UNKNOWN
        
        fun mapSide(s: String): Side {
            return when (s) {
                "F", "FRONT" -> Side.FRONT
                "B", "BACK" -> Side.BACK
                "MRZ_SIDE" -> Side.MRZ_SIDE
                else -> Side.UNKNOWN
            }
        }

        // Each branch hands mapSide one letter. FRONT or back give F or B, MRZ_SIDE uses the first
        // letter of the zone's side, and other values use their last letter, so ID_B maps to BACK.
        return when {
            v.equals("MRZ_SIDE", ignoreCase = true) -> {
                val currentDocument = document ?: return Side.UNKNOWN
                val zone = currentDocument.findMrzZone() ?: return Side.UNKNOWN
                val sideChar = zone.side.firstOrNull() ?: return Side.UNKNOWN
                mapSide(sideChar.toString().uppercase())
            }
            v.equals("FRONT", ignoreCase = true) || v.equals("BACK", ignoreCase = true) -> {
                mapSide(v.first().uppercase())
            }
            else -> {
                mapSide(v.takeLast(1).uppercase())
            }
        }
    }
}
