// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode (ML Kit runs on Android devices only):
// one code found in an image, with the format constants and members BarcodeScanner.kt uses.
package com.google.mlkit.vision.barcode.common

class Barcode(val format: Int, val displayValue: String?) {
    companion object {
        const val FORMAT_CODE_128 = 1
        const val FORMAT_CODE_39 = 2
        const val FORMAT_QR_CODE = 256
        const val FORMAT_PDF417 = 2048
    }
}
