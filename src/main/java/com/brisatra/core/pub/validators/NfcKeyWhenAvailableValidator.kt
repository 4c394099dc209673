package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.Serializable

/**
 * The Validator for verifying NFC Key
 *
 * Only checks the key when the document has an NFC type; otherwise it passes.
 */
@Serializable(with = NfcKeyWhenAvailableValidatorSerializer::class)
class NfcKeyWhenAvailableValidator(
    override var document: DocumentResult? = null,
    override var mrzData: MrzDataResult? = null
) : BaseMrzValidatorInterface, BaseDocumentValidatorInterface {

    override var invalidMessage: String =
        "The document has NFC capabilities but the key has been read incorrectly."

    override fun validate(): Boolean {
        val nfcType = document?.nfcType
        // A null or empty type passes; unlike the required check, a whitespace-only type counts as
        // present.
        if (nfcType.isNullOrEmpty()) {
            return true
        }
        // Missing MRZ data or an unknown key result passes; only an explicit false fails.
        return mrzData?.isNfcKeyValid ?: true
    }
}
