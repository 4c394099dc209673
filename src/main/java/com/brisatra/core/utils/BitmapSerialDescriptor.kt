/*
 * Holds a bitmap's size, hash code and image bytes, stored either as Base64 text or as raw bytes.
 */
package com.brisatra.core.utils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Bitmap")
data class BitmapSerialDescriptor(
    val width: Int,
    val height: Int,
    val hashCode: Int,
    val base64: String? = null,
    val byteArray: ByteArray? = null,
) {
    companion object
}
