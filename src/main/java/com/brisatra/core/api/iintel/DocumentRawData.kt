package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

/**
 * Raw document data.
 */
@Serializable
public data class DocumentRawData(
    /**
     * MRZ (Machine Readable Zone) data if available.
     */
    val mrz: Mrz? = null,

    /**
     * VIZ (Visual Inspection Zone) fields if available.
     */
    val viz: Map<String, String>? = null,
)
