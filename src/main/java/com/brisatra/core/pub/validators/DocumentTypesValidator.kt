/*
 * Checks whether a document's type, read from the document result or else from its MRZ data, is in
 * an allowed list of DocumentType values. The list starts empty and grows only through
 * addDocumentType, so validate returns false until a type is added.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.DocumentType
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.Serializable

@Serializable(with = DocumentTypesValidatorSerializer::class)
open class DocumentTypesValidator(
    override var document: DocumentResult? = null,
    override var mrzData: MrzDataResult? = null,
    var documentTypes: MutableList<DocumentType> = mutableListOf()
) : BaseDocumentValidatorInterface, BaseMrzValidatorInterface {
    override var invalidMessage: String = "Document type is not valid"


    override fun validate(): Boolean {
        // The document's own type takes precedence over the type read from the MRZ
        val documentType = this.document?.type
        val mrzDocumentType = this.mrzData?.documentType
        // An empty string counts as missing, so a blank document type falls back to the MRZ type,
        // and if both are absent the check fails without consulting the list.
        val documentTypeEnum =
            if (!documentType.isNullOrEmpty())  DocumentType.fromCode(documentType)
            else if (!mrzDocumentType.isNullOrEmpty()) DocumentType.fromCode(mrzDocumentType)
            else return false

        return this.documentTypes.contains(documentTypeEnum)
    }

    fun addDocumentType(documentType: DocumentType) {
        this.documentTypes.add(documentType)
    }
}
