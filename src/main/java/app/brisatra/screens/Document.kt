/*
 * Holds document metadata whose fields Gson fills from the SerializedName keys. It turns the
 * single-letter category and kind codes into a localized display name. describeType is the only
 * public entry point. It special-cases category A with kind P, and otherwise joins a kind label
 * and a category label. Both labels are read from string resources through the given Context.
 * Without a Context, each lookup falls back to an empty result.
 */
package app.brisatra.screens

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.brisatra.core.R
import com.brisatra.core.extensions.EMPTY

/**
 * category and kind are private, so they are read only by the naming functions below.
 */
data class Document(
    @SerializedName(value = "uuid")
    val uuid: String? = null,

    @SerializedName(value = "type")
    val type: String? = null,

    @SerializedName("model")
    val model: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("width_mm")
    var widthMm: Double = 0.0,

    @SerializedName("height_mm")
    var heightMm: Double = 0.0,

    @SerializedName("sample_front")
    val sampleFront: String? = null,

    @SerializedName("mrz_type")
    val mrzType: String? = null,

    @SerializedName("mrz_start")
    val mrzStart: String? = null,

    @SerializedName("nfc_type")
    val nfcType: String? = null,

    @SerializedName("zones")
    var zones: MutableList<DocumentZone> = mutableListOf(),

    @SerializedName("pages")
    val pages: List<DocumentPage> = emptyList(),

    @SerializedName("category")
    private val category: String? = null,

    @SerializedName("kind")
    private val kind: String? = null
) {
    /**
     * The result is the kind word, then the category word, trimmed so that a missing word leaves
     * no stray space. For example, kind D with category A gives the diplomatic string, a space,
     * then the passport string.
     */
    fun describeType(context: Context?): String =
        // Changes name of Emergency Passport (A/P)
        if (category == "A" && kind == "P") {
            // The A/P check runs first, so this single name replaces the usual pair. Without the
            // check, A/P would come out as the temporary string followed by the passport string.
            context?.getString(R.string.EMERGENCY_PASSPORT) ?: String.EMPTY
        }
        else {
            "${getDocumentKind(context)} ${getDocumentCategory(context)}".trim()
        }

    /**
     * Letters mapped to an empty string, and any null or unknown kind, add no word, so the name is
     * then just the category label.
     */
    private fun getDocumentKind(context: Context?): String = context?.run {
        when (kind) {
            "A" -> ""
            "B" -> getString(R.string.DOCUMENT_TYPE_KIND_BIRTH)
            "C" -> ""
            "D" -> getString(R.string.DOCUMENT_TYPE_KIND_DIPLOMATIC)
            "E" -> getString(R.string.DOCUMENT_TYPE_KIND_ENTRY_STAMP)
            "F" -> getString(R.string.DOCUMENT_TYPE_KIND_MILITARY)
            "G" -> ""
            "H" -> ""
            "I" -> getString(R.string.DOCUMENT_TYPE_KIND_SOCIAL_SECURITY_CARD)
            "J" -> ""
            "K" -> ""
            "L" -> ""
            "M" -> getString(R.string.DOCUMENT_TYPE_KIND_MARRIAGE)
            "N" -> getString(R.string.DOCUMENT_TYPE_KIND_NATIONALITY)
            "O" -> ""
            "P" -> getString(R.string.DOCUMENT_TYPE_KIND_TEMPORARY)
            "Q" -> ""
            "R" -> getString(R.string.DOCUMENT_TYPE_KIND_DIVORCE)
            "S" -> getString(R.string.DOCUMENT_TYPE_KIND_SERVICE)
            "T" -> getString(R.string.DOCUMENT_TYPE_KIND_DEATH_CERTIFICATE)
            "U" -> ""
            "V" -> ""
            "W" -> ""
            "X" -> getString(R.string.DOCUMENT_TYPE_KIND_EXIT_STAMP)
            "Y" -> getString(R.string.DOCUMENT_TYPE_KIND_RELATED)
            "Z" -> ""
            else -> ""
        }
    } ?: ""

    /**
     * Works the same way as the kind lookup. X maps to the generic other-document string. Blank
     * letters or a null category leave only the kind word.
     */
    private fun getDocumentCategory(context: Context?): String = context?.run {
        when (category) {
            "A" -> getString(R.string.DOCUMENT_TYPE_CAT_PASSPORT)
            "B" -> getString(R.string.DOCUMENT_TYPE_CAT_IDENTITY_CARD)
            "C" -> getString(R.string.DOCUMENT_TYPE_CAT_VISA)
            "D" -> getString(R.string.DOCUMENT_TYPE_CAT_STAMP)
            "E" -> getString(R.string.DOCUMENT_TYPE_CAT_ENTRY_PAPER)
            "F" -> getString(R.string.DOCUMENT_TYPE_CAT_DRIVING_LICENSE)
            "G" -> getString(R.string.DOCUMENT_TYPE_CAT_VEHICLE_LICENSE)
            "H" -> getString(R.string.DOCUMENT_TYPE_CAT_RESIDENCE)
            "I" -> getString(R.string.DOCUMENT_TYPE_CAT_SEAFARERS)
            "J" -> getString(R.string.DOCUMENT_TYPE_CAT_TRAVEL_NON_NATIONALS)
            "K" -> getString(R.string.DOCUMENT_TYPE_CAT_TRAIN)
            "L" -> getString(R.string.DOCUMENT_TYPE_CAT_PILOT)
            "M" -> getString(R.string.DOCUMENT_TYPE_CAT_PLEASURE_CRAFTS)
            "N" -> ""
            "O" -> ""
            "P" -> getString(R.string.DOCUMENT_TYPE_CAT_CIVIL)
            "Q" -> ""
            "R" -> ""
            "S" -> getString(R.string.DOCUMENT_TYPE_CAT_SPECIAL)
            "T" -> getString(R.string.DOCUMENT_TYPE_CAT_TRAVEL)
            "U" -> ""
            "V" -> getString(R.string.DOCUMENT_TYPE_CAT_REPRESENTATION)
            "W" -> getString(R.string.DOCUMENT_TYPE_CAT_WORK_PERMIT)
            "X" -> getString(R.string.OTHER_DOCUMENT)
            "Y" -> ""
            "Z" -> ""
            else -> ""
        }
    } ?: ""
}
