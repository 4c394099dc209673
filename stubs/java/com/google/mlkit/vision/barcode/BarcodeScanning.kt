// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit runs on Android devices only):
// gives the scanner for a set of options.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}
