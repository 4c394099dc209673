package com.brisatra.core.api.processingHub

import android.graphics.Bitmap
import androidx.annotation.RestrictTo
import com.brisatra.core.ClientConfiguration
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Visual inspection of one document side on the processing hub: opens a session, uploads the
 * image into it, then asks the session to process that image for the given id model and region.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class VIZApi(clientConfiguration: ClientConfiguration) {
    private val processingHubApi = ProcessingHubApi(clientConfiguration.client)
    private val licenseUuid = clientConfiguration.licenseUuid
    // The licence token is the SHA-256 hash of the licence text
    private val hashV2License = clientConfiguration.licenseToken

    suspend fun process(image: Bitmap, modelId: String, side: Side, roi: List<Point>): VIZProcessingResult {
        val session = processingHubApi.openSession(licenseUuid, hashV2License)
        val imageId = processingHubApi.uploadImage(session, image)
        return processingHubApi.client
            .post("${processingHubApi.apiUrl}/session/${session.id}/process") {
                headers {
                    append("Authorization", "Bearer ${session.token}")
                }
                contentType(ContentType.Application.Json)
                setBody(VIZRequestData(id_model = modelId, image_id = imageId, side = side, roi = roi))
            }
            .body()
    }
}
