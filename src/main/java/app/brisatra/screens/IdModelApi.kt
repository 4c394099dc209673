/*
 * Declares Retrofit suspend calls. getIdModels fetches Document entries from id-models, filtered
 * by whichever query parameters are non-null, and getIdModelCountries fetches the Country list.
 * Both send the Token and App-Identifier headers, and Retrofit leaves out null query parameters
 * and null headers.
 */
package app.brisatra.screens

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface IdModelApi {

    @GET("id-models")
    suspend fun getIdModels(
        @Header("Token") token: String?,
        @Header("App-Identifier") appIdentifier: String?,
        @Query("uuid") uuid: String? = null,
        @Query("country") country: String? = null,
        @Query("mrz_start") mrzStart: String? = null,
        @Query("neural_network") neuralNetwork: String? = null,
        @Query("is_group_default") isGroupDefault: Boolean? = null
    ): List<Document>

    @GET("id-model-countries")
    suspend fun getIdModelCountries(
        @Header("Token") token: String?,
        @Header("App-Identifier") appIdentifier: String?,
        @Header("Accept-Language") acceptLanguage: String?
    ): List<Country>
}
