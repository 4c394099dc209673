/*
 * Describes license restrictions as a serializable record whose fields fall back to false or null
 * when their JSON keys are missing.
 */
package com.brisatra.core.domain.brisatraLicense

import androidx.annotation.RestrictTo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class Restrictions(
    @SerialName("is_evaluation")
    var isEvaluation: Boolean = false,

    @SerialName("is_offline_enabled")
    internal var isOfflineEnabled: Boolean = false,

    @SerialName("scan_limit")
    var scanLimit: String? = null,

    var watermark: String? = null,
)
