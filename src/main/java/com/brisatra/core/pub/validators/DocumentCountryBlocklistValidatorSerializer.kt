/*
 * Converts a country blocklist validator to and from its descriptor data class, writing only the
 * document and the country codes.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DocumentCountryBlocklistValidatorSerializer : KSerializer<DocumentCountryBlocklistValidator> {
    /**
     * Reusing the data class descriptor gives the format the same fields and serial name.
     */
    override val descriptor: SerialDescriptor =
        DocumentCountryBlockDescriptor.serializer().descriptor

    /**
     * invalidMessage is not written, so a decoded validator always gets its default message.
     */
    override fun serialize(encoder: Encoder, value: DocumentCountryBlocklistValidator) =
        encoder.encodeSerializableValue(
            DocumentCountryBlockDescriptor.serializer(), DocumentCountryBlockDescriptor(
                document = value.document,
                countryCodes = value.countryCodes
            )
        )

    /**
     * Decoding rebuilds the validator through its constructor, which reruns the country code
     * check, so any decoded code longer than two characters throws a ConfigurationError.
     */
    override fun deserialize(decoder: Decoder): DocumentCountryBlocklistValidator =
        decoder.decodeSerializableValue(DocumentCountryBlockDescriptor.serializer()).let {
            DocumentCountryBlocklistValidator(
                it.document,
                it.countryCodes
            )
        }
}
