/*
 * Holds the active environment and mirrors its URLs and key into mutable fields, which are
 * refreshed each time environment is assigned.
 */
package com.brisatra.core.api

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object EnvironmentConfiguration {
    /**
     * These stay empty only until init runs, and a direct write here lasts only until environment
     * is set again.
     */
    var dashboardBaseUrl = ""
    var processingHubBaseUrl = ""
    var rsaPublicKey = ""

    var environment: Environment = Environment.Production
        set(value) {
            dashboardBaseUrl = value.dashboardBaseUrl
            processingHubBaseUrl = value.processingHubBaseUrl
            rsaPublicKey = value.rsaPublicKey
            field = value
        }

    init {
        // Applies the default environment's URLs and key through the setter
        environment = Environment.Production
    }
}
