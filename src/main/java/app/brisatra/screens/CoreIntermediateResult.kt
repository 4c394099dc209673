/*
 * Holds partial scan output: both side images with document polygons, MRZ data, document model,
 * barcodes and a string map.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import com.brisatra.core.pub.result.BarcodeResult
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult

/**
 * Every field defaults to null or an empty map, so an instance exists before any capture.
 */
data class CoreIntermediateResult(
    var frontImage: Bitmap? = null,
    var frontDocumentPosition: Polygon? = null,
    var backImage: Bitmap? = null,
    var backDocumentPosition: Polygon? = null,
    var mrzData: MrzDataResult? = null,
    var idModel: DocumentResult? = null,
    val documentBarcodes: List<BarcodeResult>? = null,
    var visualInspectionZoneResult: Map<String, String> = mapOf(),
)
