/*
 * Unit tests of the document validators and of how CoreConfiguration turns its settings and
 * filters into validators. The document helper builds DocumentResults that carry only a country,
 * type, NFC type and an optional MRZ zone. The MRZ data comes from parsing the TD3 sample lines,
 * one set that passes and one that fails. Validators run either directly, through their document
 * property, or inside a ValidationChain. The configuration tests read validators and
 * allValidators, and set document and mrzData on the chain before each validate call.
 */
package com.brisatra.core.pub.validators

import app.brisatra.screens.ValidationChain
import com.brisatra.core.DocumentType
import com.brisatra.core.ocr.parser.MrzType
import com.brisatra.core.ocr.parser.parse
import com.brisatra.core.ocr.parser.td3BadLines
import com.brisatra.core.ocr.parser.td3Lines
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.exceptions.ConfigurationError
import com.brisatra.core.pub.filters.DocumentAllowlistFilter
import com.brisatra.core.pub.filters.DocumentBlocklistFilter
import com.brisatra.core.pub.filters.DocumentTypeAllowlistFilter
import com.brisatra.core.pub.instructionScreens.InstructionScreen
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments
import com.brisatra.core.pub.instructionScreens.InstructionScreenConfiguration
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import com.brisatra.core.pub.instructionScreens.InstructionType
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.DocumentZoneResult
import com.brisatra.core.pub.result.MrzDataResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DocumentValidatorsTest {

    /**
     * Only the type (second argument), country (fourth), NFC type (tenth) and zone list are set;
     * with mrzZone the list holds one zone whose first argument is "MRZ", otherwise it is empty.
     */
    private fun document(country: String?, type: String? = "P", nfcType: String? = null, mrzZone: Boolean = false) =
        DocumentResult(null, type, null, country, null, null, null, null, null, nfcType,
            if (mrzZone) listOf(DocumentZoneResult("MRZ", "B", 0.0, 0.8, 1.0, 0.2, false)) else emptyList())

    /**
     * goodMrz and badMrz come from the same parser and type, so the rows below can pass or fail a
     * key check on the MRZ alone.
     */
    private val goodMrz = parse(MrzType.TD3, td3Lines)
    private val badMrz = parse(MrzType.TD3, td3BadLines)

    // runs one validator the way the program does: through a ValidationChain that hands it the data
    private fun passes(validator: ValidatorInterface, document: DocumentResult?, mrz: MrzDataResult?) =
        ValidationChain(document, mrz).apply { validators.add(validator) }.validate()

    @Test
    fun blocklistRefusesListedCountryAndRejectsLongCodes() {
        val validator = DocumentCountryBlocklistValidator(countryCodes = mutableListOf("NL"))
        validator.document = document("nl")
        // A lower-case "nl" is still refused by a blocklist holding "NL", so the country
        // comparison must ignore case.
        assertFalse(validator.validate())
        validator.document = document("DE")
        assertTrue(validator.validate())
        // A three-letter code is refused when the validator is built, as a ConfigurationError, not
        // when it validates.
        assertTrue(runCatching { DocumentCountryBlocklistValidator(countryCodes = mutableListOf("NLD")) }
            .exceptionOrNull() is ConfigurationError)
    }

    /**
     * One validator object runs the accepted pair and then the refused pair, so it must not keep
     * the outcome of its previous run. DocumentTypesValidator passes with a null document type and
     * a good MRZ, so the type can come from the MRZ. MrzAvailableValidator passes with no document
     * at all.
     */
    @Test
    fun eachValidatorAcceptsAndRefuses() {
        // validator, then the (document, MRZ) it accepts and the one it refuses
        listOf(
            Triple(DocumentCountryAllowlistValidator(countryCodes = mutableListOf("NL")), document("nl") to null, document("DE") to null),
            Triple(DocumentTypesValidator(documentTypes = mutableListOf(DocumentType.Passport)), document("NL", type = null) to goodMrz, document("NL", type = "I") to goodMrz),
            Triple(DocumentHasMrzValidator(), document("NL", mrzZone = true) to null, document("NL") to null),
            Triple(MrzAvailableValidator(null), null to goodMrz, document("NL") to null),
            Triple(NfcKeyRequiredValidator(), document("NL", nfcType = "BAC") to goodMrz, document("NL", nfcType = "BAC") to badMrz),
            Triple(NfcKeyWhenAvailableValidator(), document("NL") to badMrz, document("NL", nfcType = "BAC") to badMrz),
            Triple(CustomValidator(null), document("NL", type = "D") to null, document("DE", type = "D") to null),
        ).forEach { (validator, accepted, refused) ->
            assertTrue(validator.invalidMessage, passes(validator, accepted.first, accepted.second))
            // invalidMessage is the assertion message, so a failing row is named by that
            // validator's text.
            assertFalse(validator.invalidMessage, passes(validator, refused.first, refused.second))
        }
    }

    @Test
    fun configurationTurnsFiltersIntoValidatorsOnce() {
        // A Web hint screen for MrzNotDetectedHint; the test checks it survives copy() unchanged.
        val screens = InstructionScreenConfiguration(false, mutableMapOf(InstructionScreenId.MrzNotDetectedHint to
            InstructionScreen(InstructionType.Web, InstructionScreenArguments.Web(url = "http://localhost/help"))))
        val config = CoreConfiguration(
            documentFilters = listOf(DocumentAllowlistFilter(listOf("NL")), DocumentBlocklistFilter(listOf("DE")),
                DocumentTypeAllowlistFilter(listOf(DocumentType.Passport))),
            instructionScreenConfiguration = screens,
        ).copy() // what Brisatra.configure stores

        // Each filter yields one validator in filter order (country allowlist, country blocklist,
        // type allowlist). Exactly three entries after copy() means copying does not add them a
        // second time.
        assertEquals(listOf(DocumentCountryAllowlistValidator::class, DocumentCountryBlocklistValidator::class, DocumentTypesValidator::class),
            config.validators.map { it::class })
        assertFalse(config.enableManualFlow)
        assertEquals(screens, config.instructionScreenConfiguration)

        // allValidators gives a chain; its document is set afterwards, before each validate.
        val chain = config.allValidators
        chain.document = document("NL")
        assertTrue(chain.validate())
        // NL passes both country validators, but type "I" fails the passport-only type validator.
        chain.document = document("NL", type = "I")
        assertFalse(chain.validate())
        // failures holds only the type validator, which shows the chain records each failing
        // validator and not those that passed.
        assertEquals(listOf("Document type is not valid"), chain.failures.map { (it as ValidatorInterface).invalidMessage })
    }

    @Test
    fun nfcSettingAddsKeyCheckAndCollisionsThrow() {
        // With BAC as the NFC type, the outcome turns on the MRZ alone (good passes, bad fails),
        // so requireNfcWhenAvailable adds a key check to allValidators.
        val chain = CoreConfiguration(requireMrz = true, requireNfcWhenAvailable = true).allValidators
        chain.document = document("NL", nfcType = "BAC")
        chain.mrzData = goodMrz
        assertTrue(chain.validate())
        chain.mrzData = badMrz
        assertFalse(chain.validate())

        // Each lambda builds a configuration with readMrzContents off alongside a setting that
        // needs the MRZ contents. The build happens inside runCatching, so a ConfigurationError
        // thrown by the constructor is caught and checked.
        listOf(
            { CoreConfiguration(requireNfcWhenAvailable = true, readMrzContents = false) },
            { CoreConfiguration(requireMrz = true, readMrzContents = false) },
            { CoreConfiguration(requireDocumentCopy = false, readMrzContents = false) },
        ).forEach { assertTrue(runCatching(it).exceptionOrNull() is ConfigurationError) }
    }

    /**
     * Same outcome as the NFC setting with requireMrz, but here MRZ is not required and the
     * configuration goes through copy(): the key check is still present.
     */
    @Test
    fun nfcWhenAvailableWithoutRequiredMrzChecksTheKey() {
        // MRZ not required (the default), stored the way Brisatra.configure stores it
        val chain = CoreConfiguration(requireNfcWhenAvailable = true).copy().allValidators
        chain.document = document("NL", nfcType = "BAC")
        chain.mrzData = goodMrz
        assertTrue(chain.validate())
        chain.mrzData = badMrz
        assertFalse(chain.validate())
    }
}
