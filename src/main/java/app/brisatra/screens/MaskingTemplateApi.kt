/*
 * Retrofit GET of the app's masking templates, sending the token, app identifier and language as
 * headers.
 */
package app.brisatra.screens

import retrofit2.http.GET
import retrofit2.http.Header

interface MaskingTemplateApi {
    @GET("app-masking-templates")
    suspend fun fetchMaskingTemplates(
        @Header("Token") token: String?,
        @Header("App-Identifier") appIdentifier: String?,
        @Header("Accept-Language") acceptLanguage: String?
    ): List<Any>
}
