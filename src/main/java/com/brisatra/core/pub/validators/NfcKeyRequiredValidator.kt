/*
 * Passes only when the document has a non-blank NFC type and the MRZ data marks the NFC key valid.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.Serializable

@Serializable
class NfcKeyRequiredValidator(
    override var document: DocumentResult? = null,
    override var mrzData: MrzDataResult? = null
) : BaseMrzValidatorInterface, BaseDocumentValidatorInterface {
    override var invalidMessage: String = "NFC key is invalid"


    override fun validate(): Boolean {
        // A null mrzData or a null isNfcKeyValid fails at once.
        val nfcKeyIsValid = (mrzData ?: return false).isNfcKeyValid ?: return false
        val nfcType = document?.nfcType ?: return false

        // A whitespace-only NFC type fails.
        if (nfcType.isNotBlank()) {
            return nfcKeyIsValid
        }
        return false
    }
}
