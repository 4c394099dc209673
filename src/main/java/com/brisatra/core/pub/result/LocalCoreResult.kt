package com.brisatra.core.pub.result

import android.graphics.Bitmap
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import com.brisatra.core.utils.BitmapSerializer
import kotlinx.serialization.Serializable

/**
 * Local core result; bitmaps are serialized through [BitmapSerializer].
 */
@Serializable
data class LocalCoreResult(
    @Serializable(with = BitmapSerializer::class)
    val frontImage: Bitmap?,
    val frontDocumentPosition: Polygon?,
    @Serializable(with = BitmapSerializer::class)
    val backImage: Bitmap?,
    val backDocumentPosition: Polygon?,
    val mrzData: MrzDataResult?,
    val idModel: DocumentResult?,
    val documentBarcodes: List<BarcodeResult>?,
    val visualInspectionZoneResult: Map<String, String> = emptyMap()
)
