/*
 * Sends requests to the processing hub's v2 HTTP endpoints through a shared Ktor client.
 * openSession must run first: it authenticates with the license values and yields a
 * ProcessingHubSession. uploadImage then uses that session's id and bearer token to post a
 * downscaled JPEG of a bitmap. It returns the resource_id read from the JSON reply.
 */
package com.brisatra.core.api.processingHub

import android.graphics.Bitmap
import androidx.annotation.RestrictTo
import app.brisatra.screens.BitmapDownscaler
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.api.iintel.ApiHeaders
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.onUpload
import io.ktor.client.plugins.timeout
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import java.io.ByteArrayOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal open class ProcessingHubApi(
    val client: HttpClient,
) {
    /**
     * Built once at construction, so later changes to processingHubBaseUrl do not reach an
     * existing instance.
     */
    val apiUrl = "${EnvironmentConfiguration.processingHubBaseUrl}/v2"

    /**
     * When true, uploadImage prints upload progress to standard output; it is read on each call.
     */
    var logSendBytes = false

    suspend fun openSession(
        licenseUuid: String,
        hashV2License: String,
    ): ProcessingHubSession {
        return client
            .post("$apiUrl/session") {
                headers {
                    append(ApiHeaders.Identifier, licenseUuid)
                    append("Authorization", "Bearer $hashV2License")
                }
            }
            .body()
    }

    suspend fun uploadImage(
        session: ProcessingHubSession,
        image: Bitmap,
    ) : String
    {
        val imageDown = BitmapDownscaler.downscaleBitmap(image)

        // Encode Bitmap to JPEG byte array
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting, so the size cut comes from the downscale step
        // rather than from compression.
        imageDown.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val imageBytes = byteArrayOutputStream.toByteArray()

        val response = client
            .post("$apiUrl/session/${session.id}/image") {
                headers {
                    append("Authorization", "Bearer ${session.token}")
                }
                timeout {
                    // Applies only to this upload request, capping the whole request at 15
                    // seconds.
                    requestTimeoutMillis = 15000 // 15 seconds
                }
                setBody(ByteArrayContent(imageBytes,ContentType.Application.OctetStream))
                if (logSendBytes) {
                    onUpload { bytesSentTotal, contentLength ->
                        println("bytes sent $bytesSentTotal, total $contentLength")
                    }
                }
            }
            .body<String>()

        // Parse the JSON string and extract the "resource_id" value
        val jsonElement = Json.parseToJsonElement(response).jsonObject
        val resourceId = jsonElement["resource_id"]?.jsonPrimitive?.content
        // A reply without a resource_id key makes this throw a NullPointerException rather than
        // return.
        return resourceId!!
    }
}
