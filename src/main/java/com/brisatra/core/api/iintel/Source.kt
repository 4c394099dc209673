/*
 * Carries one input version string as a kotlinx.serialization data class.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

/**
 * With no SerialName, the key is the property name as written, input_version.
 */
@Serializable
data class Source(
    val input_version: String
)
