/*
 * Converts DocumentTypesValidator to and from encoded form by routing both directions through the
 * DocumentTypesValidatorDescriptor class. The validator's three fields are copied into that class
 * to encode, and back into a new validator after decoding. The encoded shape is therefore exactly
 * that class's fields and serial name.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DocumentTypesValidatorSerializer : KSerializer<DocumentTypesValidator> {

    /**
     * Reusing this descriptor keeps the declared layout identical to what serialize actually
     * writes.
     */
    override val descriptor: SerialDescriptor = DocumentTypesValidatorDescriptor.serializer().descriptor

    override fun serialize(encoder: Encoder, value: DocumentTypesValidator) {
        encoder.encodeSerializableValue(
            DocumentTypesValidatorDescriptor.serializer(),
            DocumentTypesValidatorDescriptor(
                document = value.document,
                mrzData = value.mrzData,
                documentTypes = value.documentTypes,
            )
        )
    }

    override fun deserialize(decoder: Decoder): DocumentTypesValidator {
        val surrogate = decoder.decodeSerializableValue(DocumentTypesValidatorDescriptor.serializer())
        // Arguments go in constructor order: document, then MRZ data, then document types.
        return DocumentTypesValidator(surrogate.document, surrogate.mrzData, surrogate.documentTypes)
    }
}
