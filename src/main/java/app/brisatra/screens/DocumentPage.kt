package app.brisatra.screens

import com.google.gson.annotations.SerializedName

/**
 * One page of a document model; isScanRequired marks a page that must be scanned, which keeps the
 * MRZ screen from choosing a document for the user. Missing in the JSON, it is false.
 */
data class DocumentPage(
    @SerializedName("scan_required")
    val isScanRequired: Boolean = false
)
