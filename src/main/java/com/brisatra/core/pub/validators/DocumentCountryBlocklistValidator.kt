package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.Serializable

/**
 * Checks if the document's country is not in a given list.
 * @constructor
 * @param [document] Provide the document result that the validator should run on.
 * @param [countryCodes] Provide a list of ISO 3166-1 alpha-2 country codes.
 * @throws [ConfigurationError]
 */
@Serializable(DocumentCountryBlocklistValidatorSerializer::class)
class DocumentCountryBlocklistValidator(
    override var document: DocumentResult? = null,
    override var countryCodes: MutableList<String> = mutableListOf()
) : DocumentCountryValidator() {
    override var invalidMessage: String = "Country is in the blocklist"

    init {
        // Runs at construction, so decoding also rejects a code longer than two characters.
        checkCountryCode()
    }

    override fun validate(): Boolean {
        // A missing document or country is checked as "UNKNOWN", so it passes unless "UNKNOWN" is
        // in the list.
        return !countryCodes.contains(document?.country?.uppercase() ?: "UNKNOWN")
    }
}
