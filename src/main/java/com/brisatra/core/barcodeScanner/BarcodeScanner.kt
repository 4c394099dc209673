/*
 * Runs ML Kit barcode detection on a bitmap and turns the recognised codes into BarcodeResult
 * values tagged with the caller's document side. scanBarcodes limits detection to four formats,
 * wraps ML Kit's asynchronous task in a suspending call, and returns the mapped list on success or
 * throws the task's error on failure.
 */
package com.brisatra.core.barcodeScanner

import android.graphics.Bitmap
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.barcode.common.Barcode
import com.brisatra.core.pub.result.BarcodeResult
import com.brisatra.core.pub.result.BarcodeSymbology
import com.brisatra.core.pub.result.DocumentSide
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BarcodeScanner {
    suspend fun scanBarcodes(
        bitmap: Bitmap,
        side: DocumentSide,
    ): List<BarcodeResult> {
        // These four formats match the when branches below, so results in other formats are not
        // expected.
        val options =
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_PDF417,
                )
                .build()

        // Rotation 0 means the bitmap is processed as it stands, with no turning before detection.
        val image = InputImage.fromBitmap(bitmap, 0)
        val scanner = BarcodeScanning.getClient(options)
        // Suspends until one of the two listeners resumes the coroutine.
        return suspendCancellableCoroutine { continuation ->
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    val results = ArrayList<BarcodeResult>()
                    // Results keep ML Kit's order, so with [QR, other, Pdf417] only the QR entry
                    // is kept.
                    for (barcode in barcodes) {
                        val type =
                            when (barcode.format) {
                                Barcode.FORMAT_QR_CODE -> BarcodeSymbology.QR
                                Barcode.FORMAT_CODE_39 -> BarcodeSymbology.Code39
                                Barcode.FORMAT_CODE_128 -> BarcodeSymbology.Code128
                                Barcode.FORMAT_PDF417 -> BarcodeSymbology.Pdf417
                                // Stops at the first barcode of an unsupported format
                                else -> break
                            }
                        // displayValue is passed on as ML Kit returns it, which may be null.
                        results.add(BarcodeResult(type, side, barcode.displayValue))
                    }
                    // An empty list comes back when nothing is found or when the first barcode is
                    // of an unsupported format.
                    continuation.resume(results)
                }
                .addOnFailureListener { error ->
                    continuation.resumeWithException(error)
                }
        }
    }
}
