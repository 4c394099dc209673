package com.brisatra.core.pub.result

import kotlinx.serialization.Serializable

/**
 * Public model for document detection and analysis results.
 */
@Serializable
public data class DocumentResult(

    val uuid: String?,

    /** Document type (e.g., passport, ID card). */
    val type: String?,

    /** Document model or specific variant. */
    val model: String?,

    /** Document country of issuance. */
    val country: String?,

    /** Width of the document in millimeters. */
    val widthMm: Double?,

    /** Height of the document in millimeters. */
    val heightMm: Double?,

    /** Sample of the document front. */
    val sampleFront: String?,

    /** MRZ type of the document. */
    val mrzType: String?,

    /** Start of the MRZ. */
    val mrzStart: String?,

    /** Type of NFC chip for document */
    val nfcType: String?,

    /** Document detection zones */
    val zones: List<DocumentZoneResult>,

    /** Number of document sides */
    val numberOfSides: Int? = 1,

) {
    /** MRZ availability flag, true when one of the zones is titled "MRZ". */
    val hasMrz: Boolean = zones.any { it.title.equals("MRZ", ignoreCase = true) }
}
