package com.brisatra.core.pub.validators

import com.brisatra.core.pub.exceptions.ConfigurationError
import com.brisatra.core.pub.result.DocumentResult
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DocumentValidatorsTest {

    private fun document(country: String?) =
        DocumentResult(null, "P", null, country, null, null, null, null, null, null, emptyList())

    @Test
    fun blocklistRefusesListedCountryAndRejectsLongCodes() {
        val validator = DocumentCountryBlocklistValidator(countryCodes = mutableListOf("NL"))
        validator.document = document("nl")
        assertFalse(validator.validate())
        validator.document = document("DE")
        assertTrue(validator.validate())
        assertTrue(runCatching { DocumentCountryBlocklistValidator(countryCodes = mutableListOf("NLD")) }
            .exceptionOrNull() is ConfigurationError)
    }
}
