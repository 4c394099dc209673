/*
 * Serializable wrapper holding image content as one string, restricted to library-group callers
 * via RestrictTo.
 */
package com.brisatra.core.api.iintel

import androidx.annotation.RestrictTo
import kotlinx.serialization.Serializable

@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public data class ImageData(
    val data: String
)
