/*
 * Fetches masking templates over the Retrofit API, using the license token and uuid plus the
 * default locale's language. It appends them to the caller's list.
 */
package com.brisatra.core.flow.views.flowJ.j1

import app.brisatra.screens.ApiClient
import app.brisatra.screens.MaskingTemplateApi
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import java.util.Locale

internal suspend fun loadMaskingTemplates(maskingTemplates: ArrayList<Any>) {
    with(BrisatraLicenseHelper) {
        val token = brisatraLicense?.token
        val uuid = brisatraLicense?.uuid
        val language = Locale.getDefault().language
        val api = ApiClient.retrofit.create(MaskingTemplateApi::class.java)
        val result = api.fetchMaskingTemplates(token, uuid, language)

        // A null result leaves the list untouched, so with an empty start it stays empty.
        result?.let { maskingTemplates.addAll(it) }
    }
}
