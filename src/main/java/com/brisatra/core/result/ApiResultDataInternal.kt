/*
 * Bundles a CoreResult, an optional document UUID and a ProfileResult into one value for
 * library-group use only.
 */
package com.brisatra.core.result

import androidx.annotation.RestrictTo
import com.brisatra.core.api.iintel.ProfileResult
import com.brisatra.core.pub.result.CoreResult

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class ApiResultDataInternal(
    val scanResult: CoreResult,
    val documentUuid: String?,
    val apiProfile: ProfileResult,
)
