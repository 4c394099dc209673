/*
 * Serializable stand-alone form of a document-types validator, carrying its document result, MRZ
 * data and document types; absent input fields decode to null or an empty list.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.DocumentType
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DocumentTypesValidator")
data class DocumentTypesValidatorDescriptor(
    val document: DocumentResult? = null,
    val mrzData: MrzDataResult? = null,
    val documentTypes: MutableList<DocumentType> = mutableListOf(),
)
