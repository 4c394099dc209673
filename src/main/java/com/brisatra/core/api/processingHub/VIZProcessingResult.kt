/*
 * Serializable result with a required status; message and the string map default to null when
 * absent.
 */
package com.brisatra.core.api.processingHub

import kotlinx.serialization.Serializable

@Serializable
data class VIZProcessingResult(
    val message: String? = null,
    val status: String,
    val result: Map<String, String>? = null,
)
