/*
 * Converts DocumentHasMrzValidator to and from DocumentHasMrzValidatorDescriptor, so the validator
 * is written in that data class's format. Encoding copies document into a surrogate, and decoding
 * builds a new validator from the decoded surrogate's document.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DocumentHasMrzValidatorSerializer :
    KSerializer<DocumentHasMrzValidator> {
    /**
     * Reusing the surrogate's descriptor keeps the declared schema matching what serialize and
     * deserialize actually write.
     */
    override val descriptor: SerialDescriptor =
        DocumentHasMrzValidatorDescriptor.serializer().descriptor

    override fun serialize(encoder: Encoder, value: DocumentHasMrzValidator) {
        val surrogate = DocumentHasMrzValidatorDescriptor(value.document)
        encoder.encodeSerializableValue(DocumentHasMrzValidatorDescriptor.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): DocumentHasMrzValidator {
        val surrogate =
            decoder.decodeSerializableValue(DocumentHasMrzValidatorDescriptor.serializer())
        return DocumentHasMrzValidator(document = surrogate.document)
    }
}
