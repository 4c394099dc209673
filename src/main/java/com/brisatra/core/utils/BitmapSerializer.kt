/*
 * Converts a Bitmap to and from the fields of BitmapSerialDescriptor by PNG-encoding its pixels,
 * storing Base64 text for JSON formats and raw bytes for any other format.
 */
package com.brisatra.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import java.io.ByteArrayOutputStream

object BitmapSerializer : KSerializer<Bitmap> {
    /**
     * Reusing the descriptor class's own shape lets the format see the same field layout that
     * serialize writes.
     */
    override val descriptor: SerialDescriptor =
        BitmapSerialDescriptor.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Bitmap) {
        val stream = ByteArrayOutputStream()
        val json = encoder is JsonEncoder
        value.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        encoder.encodeSerializableValue(
            BitmapSerialDescriptor.serializer(), BitmapSerialDescriptor(
                width = value.width,
                height = value.height,
                hashCode = value.hashCode(),
                base64 = if (json) Base64.encodeToString(byteArray, Base64.DEFAULT) else null,
                byteArray = if (json) null else byteArray,
            )
        )
    }

    override fun deserialize(decoder: Decoder): Bitmap {
        val value = decoder.decodeSerializableValue(BitmapSerialDescriptor.serializer())
        // Decoding must use the same kind of format as encoding, since a non-JSON decoder reads
        // byteArray and throws when it is null.
        val byteArray = if (decoder is JsonDecoder) {
            Base64.decode(value.base64, Base64.DEFAULT)
        } else value.byteArray!!
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }
}
