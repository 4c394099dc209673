/*
 * Maps MrzAvailableValidator to and from its descriptor surrogate, so the encoded form is whatever
 * the descriptor's generated serializer produces, and mrzData is the only field carried across.
 */
package com.brisatra.core.pub.validators

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MrzAvailableValidatorSerializer : KSerializer<MrzAvailableValidator> {

    /**
     * Shares the surrogate's descriptor so the declared schema matches what serialize writes.
     */
    override val descriptor: SerialDescriptor = MrzAvailableValidatorDescriptor.serializer().descriptor

    override fun serialize(encoder: Encoder, value: MrzAvailableValidator) {
        val surrogate = MrzAvailableValidatorDescriptor(
            mrzData = value.mrzData
        )
        encoder.encodeSerializableValue(MrzAvailableValidatorDescriptor.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): MrzAvailableValidator {
        // Only mrzData is copied into the new validator.
        val surrogate = decoder.decodeSerializableValue(MrzAvailableValidatorDescriptor.serializer())
        return MrzAvailableValidator(
            mrzData = surrogate.mrzData
        )
    }
}
