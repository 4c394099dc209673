/*
 * Serializable session pairing an id, read from JSON key session_id, with a token.
 */
package com.brisatra.core.api.processingHub

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProcessingHubSession(
    @SerialName("session_id")
    val id: String,
    val token: String,
)
