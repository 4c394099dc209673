/*
 * Serializable result holding optional MRZ data and an optional front image, whose Bitmap is
 * serialized through BitmapSerializer.
 */
package com.brisatra.core.pub.result

import android.graphics.Bitmap
import com.brisatra.core.utils.BitmapSerializer
import kotlinx.serialization.Serializable

@Serializable
data class CoreResult(
	val mrzData: MrzDataResult?,

	@Serializable(with = BitmapSerializer::class)
	val frontImage: Bitmap?
)
