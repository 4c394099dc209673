package com.brisatra.core.api.iintel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of POST profile: the id under which the server keeps the uploaded profile (PATCH
 * profile/{id} starts its processing).
 */
@Serializable
data class ProfileResult(
    @SerialName("profile_id")
    val profileId: String,
)
