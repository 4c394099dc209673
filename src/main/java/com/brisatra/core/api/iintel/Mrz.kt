/*
 * Serializable model holding an mrz_type string and its list of text lines, both required.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
public data class Mrz(
    val mrz_type: String,
    val lines: List<String>
)
