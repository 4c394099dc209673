package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

/**
 * Whether the tenant is provisioned in iintel.
 */
@Serializable
data class TenantProvisioning(
    val provisioned: Boolean
)
