// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScannerOptions (ML Kit runs on Android devices only):
// the formats a scanner looks for.
package com.google.mlkit.vision.barcode

class BarcodeScannerOptions private constructor(val formats: Set<Int>) {
    class Builder {
        private var formats = emptySet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = setOf(format) + moreFormats.toSet() }

        fun build() = BarcodeScannerOptions(formats)
    }
}
