/*
 * Serializable pairing of a Source with an optional internal_reference, which is null when absent
 * from decoded input.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val source: Source,
    val internal_reference: String? = null
) {
    companion object
}
