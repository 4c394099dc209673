/*
 * Queries the IIntel API for tenant provisioning and publishes the answer as readiness.
 */
package com.brisatra.core

import com.brisatra.core.api.iintel.IIntelApi

internal suspend fun CoreViewModel.isIIntelTenantProvisioned() {
    val iIntelSdkApi = IIntelApi(clientConfiguration)
    mutableReady.value = iIntelSdkApi.isTenantProvisioned()
}
