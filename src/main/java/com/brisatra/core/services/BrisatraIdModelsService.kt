/*
 * Fetches document models and country lists from IdModelApi on background coroutines, sending the
 * license token and uuid from BrisatraLicenseHelper. Each method returns at once and later calls
 * onSuccess with a list, which is empty when the API returns null, or onFailure with the caught
 * exception.
 */
package com.brisatra.core.services

import android.content.Context
import android.os.Build
import app.brisatra.screens.ApiClient
import app.brisatra.screens.Country
import app.brisatra.screens.Document
import app.brisatra.screens.DocumentsCallback
import app.brisatra.screens.IdModelApi
import app.brisatra.screens.ResultCallback
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object BrisatraIdModelsService {
    private var requestCount = 0
    private val throttleDatabase: MutableMap<Country, Int> = HashMap()

    @JvmStatic
    @JvmOverloads
    fun downloadDocumentModelInformation(
        countryCodes: List<String>?,
        listener: DocumentsCallback,
    ) {
        // Read once on the calling thread; both are null when no license is set and are passed on
        // as they are.
        val token = BrisatraLicenseHelper.brisatraLicense?.token
        val uuid = BrisatraLicenseHelper.brisatraLicense?.uuid
        var documents: List<Document> = emptyList()

        GlobalScope.launch {
            try {
                val api = ApiClient.retrofit.create(IdModelApi::class.java)
                // joinToString uses a comma and space, so ["DE","FR"] is sent as "DE, FR"; a null
                // list sends null.
                documents = api.getIdModels(token, uuid, null, countryCodes?.joinToString(), null, null, null) ?: listOf()
                // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so
                // listeners that touch UI must switch threads themselves.
                listener.onSuccess(documents)
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }

    fun fetchDocumentModels(mrzStart: String?, countryCodes: List<String>?, listener: ResultCallback<List<Document>>) {
        val token = BrisatraLicenseHelper.brisatraLicense?.token
        val uuid = BrisatraLicenseHelper.brisatraLicense?.uuid
        var downloadedDocuments: List<Document>? = null
        GlobalScope.launch {
            try {
                val api = ApiClient.retrofit.create(IdModelApi::class.java)
                // Also passes mrzStart and true as the fifth and seventh arguments, which
                // downloadDocumentModelInformation leaves null.
                downloadedDocuments = api.getIdModels(token, uuid, null, countryCodes?.joinToString(), mrzStart, null, true)
                listener.onSuccess(downloadedDocuments ?: listOf())
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }

    fun fetchAllCountries(context: Context?, listener: ResultCallback<List<Country>>) {
        val token = BrisatraLicenseHelper.brisatraLicense?.token
        val uuid = BrisatraLicenseHelper.brisatraLicense?.uuid
        var countries: List<Country>? = null
        GlobalScope.launch {
            try {
                // A null context ends the coroutine without calling either callback, so the
                // listener is never notified.
                if(context == null) return@launch

                // The locales list exists from API 24 (N); older versions use the single locale
                // field, and only the language code, such as "en", is sent.
                val locale =
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.resources.configuration.locales[0]
                    } else {
                        context.resources.configuration.locale
                    }

                val api = ApiClient.retrofit.create(IdModelApi::class.java)
                countries = api.getIdModelCountries(token, uuid, locale.language)
                listener.onSuccess(countries ?: listOf())
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }
}
