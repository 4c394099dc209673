/*
 * Holds license details as nullable strings, serialized under snake_case keys.
 */
package com.brisatra.core.domain.brisatraLicense

import androidx.annotation.RestrictTo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys still decode.
 */
@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class License(
    @SerialName("licence_id")
    var licenseId: String? = null,
    var organisation: String? = null,
    @SerialName("purchase_date")
    var purchaseDate: String? = null,
    @SerialName("valid_until")
    var validUntil: String? = null
)
