/*
 * Holds a license record for kotlinx.serialization; every property is nullable and defaults to
 * null, so keys absent from the input are simply left null.
 */
package com.brisatra.core.domain.brisatraLicense

import androidx.annotation.RestrictTo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key "licence" maps to the property license; token and uuid use their property
 * names as keys.
 */
@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public data class BrisatraLicense(
    public var token: String? = null,
    public var uuid: String? = null,
    @SerialName("identifiers")
    public var identifiers: List<Identifiers>? = null,
    @SerialName("licence")
    public var license: License? = null,
    @SerialName("restrictions")
    public var restrictions: Restrictions? = null,
)
