package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.Serializable

/**
 * Checks if the document contains MRZ.
 * @constructor
 * @param [document] Provide the document result that the validator should run on.
 */
@Serializable(DocumentHasMrzValidatorSerializer::class)
class DocumentHasMrzValidator @JvmOverloads constructor(override var document: DocumentResult? = null) :
    BaseDocumentValidatorInterface {
    override var invalidMessage: String = "Document has no MRZ"
    override fun validate(): Boolean {
        // A null document fails, because null is not equal to true.
        return document?.hasMrz == true
    }
}
