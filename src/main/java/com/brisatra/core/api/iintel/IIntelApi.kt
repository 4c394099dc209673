/*
 * Sends identity-document data to the dashboard's i-intel endpoints, and every request carries the
 * license identifier and token headers. The HTTP client, the license credentials and the base URL
 * all come from the configuration when the object is built. sendIIntelData checks that the tenant
 * is provisioned and throws if it is not. It then posts the profile and, unless NFC data is still
 * expected, patches that profile to start processing.
 */
package com.brisatra.core.api.iintel

import androidx.annotation.RestrictTo
import app.brisatra.screens.IIntelData
import com.brisatra.core.ClientConfiguration
import com.brisatra.core.api.EnvironmentConfiguration
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
open class IIntelApi(clientConfiguration: ClientConfiguration) {

    val client: HttpClient = clientConfiguration.client
    val licenseUuid: String = clientConfiguration.licenseUuid
    val token: String = clientConfiguration.licenseToken

    /**
     * Each endpoint is appended to this base, giving for example the base followed by
     * "/api/i-intel/profile".
     */
    val apiUrl: String = EnvironmentConfiguration.dashboardBaseUrl + "/api/i-intel"

    private suspend fun sendProfileData(
        internalReference: String?,
        profileData: IIntelData
    ): ProfileResult {
        // The same fixed input_version tag goes out with every profile.
        val source = Source(
            input_version = "1.0.0"
        )
        val profileInfo = Profile(
            source = source,
            internal_reference = internalReference
        )
        val profile = ProfileData(
            profile = profileInfo,
            identity_document = profileData.identityDocument,
            identity_document_pages = profileData.documentPage
        )

        // The response body is deserialized into ProfileResult, and its profileId is what later
        // calls use to address this profile.
        return client.post("${this.apiUrl}/profile") {
            headers {
                append(ApiHeaders.Identifier, licenseUuid)
                append(ApiHeaders.Token, token)
            }
            contentType(ContentType.Application.Json)
            timeout {
                // 30 * 1000 = 30,000 ms applies to this upload only, while the other calls here
                // keep the client's defaults.
                requestTimeoutMillis = 30 * 1000L
            }
            setBody(profile)
        }.body<ProfileResult>()
    }

    internal suspend fun sendIIntelData(
        internalReference: String?,
        profileData: IIntelData,
        isApiNfcRequired: Boolean
    ): ProfileResult {

        // The check runs before any upload, so nothing is sent for a tenant that is not
        // provisioned, at the cost of one extra GET on each call.
        if (!isTenantProvisioned()) {
            throw Exception("I-Intel tenant is not provisioned")
        }

        val result = this.sendProfileData(
            internalReference = internalReference,
            profileData = profileData
        )

        // When NFC data still has to follow, processing is not started yet
        if (!isApiNfcRequired) {
            // If NFC is required, processing is not started here and is left for a later
            // startProcessing call with the same profile id.
            this.startProcessing(profileUuid = result.profileId)
        }
        return result
    }

    internal suspend fun isTenantProvisioned(): Boolean {
        val result =
            client.get("${this.apiUrl}/tenant-provisioned") {
                headers {
                    append(ApiHeaders.Identifier, licenseUuid)
                    append(ApiHeaders.Token, token)
                }
            }.body<TenantProvisioning>()

        return result.provisioned
    }

    suspend fun startProcessing(profileUuid: String) {
        client.patch("${this.apiUrl}/profile/${profileUuid}") {
            headers {
                append(ApiHeaders.Identifier, licenseUuid)
                append(ApiHeaders.Token, token)
            }
            contentType(ContentType.Application.Json)
            // The body is a raw JSON string that changes only processing_status, and the response
            // is not read.
            setBody("""{"profile":{"processing_status":"processing"}}""")
        }
    }
}
