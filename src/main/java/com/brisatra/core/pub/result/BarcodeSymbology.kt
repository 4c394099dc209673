/*
 * Lists the barcode formats a BarcodeResult can report as its symbology.
 */
package com.brisatra.core.pub.result

enum class BarcodeSymbology {
	QR, Code39, Code128, Pdf417,
}
