/*
 * Holds four optional, mutable identifying values for kotlinx.serialization; each field defaults
 * to null, so an empty instance is valid.
 */
package com.brisatra.core.domain.brisatraLicense

import androidx.annotation.RestrictTo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The applicationId field maps to the "application_id" key; the other fields keep their property
 * names.
 */
@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class Identifiers(
    @SerialName("application_id") internal var applicationId: String? = null,
    var countries: List<String>? = null,
    var platform: String? = null,
    var uuid: String? = null,
)
