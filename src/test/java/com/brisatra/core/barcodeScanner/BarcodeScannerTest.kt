/*
 * Checks BarcodeScanner.scanBarcodes on bitmaps drawn from ZXing-encoded matrices. One white image
 * holds a PDF417 and a QR code side by side and must yield both texts, each with its symbology and
 * the side passed in; a blank image must yield an empty list.
 */
package com.brisatra.core.barcodeScanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.brisatra.core.pub.result.BarcodeResult
import com.brisatra.core.pub.result.BarcodeSymbology
import com.brisatra.core.pub.result.DocumentSide
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {

    private fun code(format: BarcodeFormat, text: String, width: Int, height: Int): Bitmap {
        val matrix = MultiFormatWriter().encode(text, format, width, height)
        // Pixels are laid out row by row, so index i is module (i % width, i / width); set modules
        // become black and the rest white.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun readsPdf417AndQrCodeInOneImageAndNothingInABlankOne() = runBlocking {
        val image = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(image).apply {
            // At the requested sizes, the PDF417 covers x 20-500 and the QR code x 620-860, so the
            // two codes don't overlap and both fit inside the 900 x 400 image.
            drawBitmap(code(BarcodeFormat.PDF_417, "IDNLD1234567", 480, 160), 20f, 120f, null)
            drawBitmap(code(BarcodeFormat.QR_CODE, "https://id.example/42", 240, 240), 620f, 80f, null)
        }

        // Compared as sets because the test fixes which codes are found, not their order.
        assertEquals(
            setOf(
                BarcodeResult(BarcodeSymbology.Pdf417, DocumentSide.Back, "IDNLD1234567"),
                BarcodeResult(BarcodeSymbology.QR, DocumentSide.Back, "https://id.example/42")
            ),
            BarcodeScanner().scanBarcodes(image, DocumentSide.Back).toSet()
        )
        val blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertEquals(emptyList<BarcodeResult>(), BarcodeScanner().scanBarcodes(blank, DocumentSide.Front))
    }
}
