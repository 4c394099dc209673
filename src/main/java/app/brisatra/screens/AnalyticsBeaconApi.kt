/*
 * Retrofit endpoint that posts a BeaconEvent body to analytics_beacon and passes the token and app
 * identifier as request headers.
 */
package app.brisatra.screens

import com.brisatra.core.internal.model.BeaconEvent

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AnalyticsBeaconApi {
    @POST("analytics_beacon")
    suspend fun sendBeacon(
        @Body requestData: BeaconEvent?,
        @Header("Token") token: String?,
        @Header("App-Identifier") appIdentifier: String?
    ): Any?
}
