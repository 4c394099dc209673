/*
 * Serializable model pairing required document data with optional raw data that defaults to null
 * when absent.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
public data class IdentityDocument(
    val data: DocumentData,
    val raw_data: DocumentRawData? = null
)
