/*
 * Builds the library's Ktor HTTP client with a user agent that names the Android API level and the
 * package, a request timeout, lenient JSON and exceptions on non-success responses.
 */
package com.brisatra.core.api

import android.os.Build
import androidx.annotation.RestrictTo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal fun configureHttpClient(libraryPackageName: String): HttpClient = HttpClient {
    install(UserAgent) {
        val sdkVersion = "6.1.1"
        agent = "ANDROID/${Build.VERSION.SDK_INT}" + " || EXAMPLE_SDK/$libraryPackageName $sdkVersion"
    }
    install(HttpTimeout) {
        // A request still running after two seconds fails with a timeout exception.
        requestTimeoutMillis = 2_000
    }
    install(ContentNegotiation) {
        json(
            Json {
                prettyPrint = true
                isLenient = true
            }
        )
    }
    // Non-2xx responses throw rather than return.
    expectSuccess = true
}
