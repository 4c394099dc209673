/*
 * Converts the allowlist validator to and from DocumentCountryAllowDescriptor, so only document
 * and countryCodes are written, and invalidMessage returns to its default after decoding.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DocumentCountryAllowlistValidatorSerializer :
    KSerializer<DocumentCountryAllowlistValidator> {

    /**
     * Borrowing the data class's descriptor keeps the serial name and field layout identical to
     * it.
     */
    override val descriptor: SerialDescriptor =
        DocumentCountryAllowDescriptor.serializer().descriptor

    override fun serialize(
        encoder: Encoder,
        value: DocumentCountryAllowlistValidator
    ) {
        encoder.encodeSerializableValue(
            DocumentCountryAllowDescriptor.serializer(),
            DocumentCountryAllowDescriptor(
                document = value.document,
                countryCodes = value.countryCodes
            )
        )
    }

    /**
     * Decoding goes through the constructor, so checkCountryCode runs again on the decoded codes.
     */
    override fun deserialize(decoder: Decoder): DocumentCountryAllowlistValidator {
        val data = decoder.decodeSerializableValue(DocumentCountryAllowDescriptor.serializer())
        return DocumentCountryAllowlistValidator(data.document, data.countryCodes)
    }
}
