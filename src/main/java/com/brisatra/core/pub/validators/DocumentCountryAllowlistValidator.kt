/*
 * Passes when the document's upper-cased country appears in countryCodes, and calls the inherited
 * checkCountryCode on construction.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.Serializable

@Serializable(with = DocumentCountryAllowlistValidatorSerializer::class)
open class DocumentCountryAllowlistValidator(
    override var document: DocumentResult? = null,
    override var countryCodes: MutableList<String> = mutableListOf()
) : DocumentCountryValidator() {
    override var invalidMessage = "Country is not in the allowlist"

    init {
        checkCountryCode()
    }

    override fun validate(): Boolean {
        // A missing document or country becomes "UNKNOWN". Stored codes are not upper-cased, so a
        // listed "nl" never matches.
        val country = document?.country?.uppercase() ?: "UNKNOWN"
        return countryCodes.contains(country)
    }
}
