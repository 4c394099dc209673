/*
 * Serializes NfcKeyWhenAvailableValidator by copying its document and mrzData into the descriptor
 * data class and delegating to that class's generated serializer. Decoding reverses the copy.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object NfcKeyWhenAvailableValidatorSerializer : KSerializer<NfcKeyWhenAvailableValidator> {
    /**
     * Reusing the surrogate's descriptor makes the wire shape and serial name identical to the
     * descriptor class.
     */
    override val descriptor: SerialDescriptor = NfcKeyWhenAvailableValidatorDescriptor.serializer().descriptor
    override fun serialize(encoder: Encoder, value: NfcKeyWhenAvailableValidator) {
        encoder.encodeSerializableValue(
            NfcKeyWhenAvailableValidatorDescriptor.serializer(),
            NfcKeyWhenAvailableValidatorDescriptor(
                document = value.document,
                mrzData = value.mrzData,
            )
        )
    }

    override fun deserialize(decoder: Decoder): NfcKeyWhenAvailableValidator {
        // Fields missing from the input take the surrogate's null defaults before being copied
        // over.
        val surrogate = decoder.decodeSerializableValue(NfcKeyWhenAvailableValidatorDescriptor.serializer())
        return NfcKeyWhenAvailableValidator(
            document = surrogate.document,
            mrzData = surrogate.mrzData,
        )
    }
}
