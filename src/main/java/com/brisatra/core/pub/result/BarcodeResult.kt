/*
 * Serializable record of one barcode: its symbology, the document side it sits on, and a nullable
 * data string.
 */
package com.brisatra.core.pub.result

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeResult(
	val symbology: BarcodeSymbology,
	val side: DocumentSide,
	val data: String?
)
