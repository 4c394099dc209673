/*
 * Accepts a document only when its type is a passport or identity card, or also a driving licence
 * when the country is NL.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.DocumentType
import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.Serializable

@Serializable
class CustomValidator(
    override var document: DocumentResult?,
) : BaseDocumentValidatorInterface {

    override var invalidMessage = "Custom validator failed"

    override fun validate(): Boolean {
        document?.let {
            val passportAndIdCard = listOf(DocumentType.Passport, DocumentType.IdentityCard)
            val nlExtended = listOf(DocumentType.Passport, DocumentType.IdentityCard, DocumentType.DrivingLicense)
            val type = DocumentType.fromCode(it.type)

            // The country match is exact and case-sensitive, so "nl" falls through to the narrower
            // passport and identity card list.
            if (it.country == "NL" && nlExtended.contains(type)) {
                return true
            }

            return passportAndIdCard.contains(type)

        }

        // A null document always fails.
        return false
    }
}
