package com.brisatra.core.pub.validators

import com.brisatra.core.pub.exceptions.ConfigurationError

/**
 * Base for validators that check the document's country against a list
 * @property [countryCodes] Provide a list of ISO 3166-1 alpha-2 country codes.
 * @throws [ConfigurationError]
 */
abstract class DocumentCountryValidator : BaseDocumentValidatorInterface {

    abstract val countryCodes: MutableList<String>

    /**
     * Adds a given identifier to the list of ISO 3166-1 alpha-2 country codes
     * @param [country]
     */
    fun addCountry(country: String) {
        // Uppercase so the code matches validate's uppercased document country; "nl" is stored as
        // "NL".
        countryCodes.add(country.uppercase())
    }

    /**
     * checks the validity of the provided country code
     */
    fun checkCountryCode() {
        // Only length is checked. Empty or one-character codes, and an empty list, pass.
        if (countryCodes.any { it.length > 2 }) {
            throw ConfigurationError("Only ISO 3166-1 alpha-2 codes can be used for country filters and validators!")
        }
    }
}
