// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit runs on Android devices only):
// process() hands the decoding on to ZXing (com.google.zxing:core) for the formats in the options.
package com.google.mlkit.vision.barcode

import android.graphics.Bitmap
import android.graphics.Matrix
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) {

    /** Reads every code of the asked formats in the image; the task fails with the error decoding met. */
    fun process(image: InputImage): Task<List<Barcode>> = Task.of {
        val bitmap = image.bitmap.let {
            if (image.rotationDegrees % 360 == 0) it
            else Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(image.rotationDegrees.toFloat()) }, false)
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull { formats[it] },
            DecodeHintType.TRY_HARDER to true
        )
        val found = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(source, hints)
        } catch (e: NotFoundException) {
            emptyArray()
        }
        found.map { result -> Barcode(formats.entries.first { it.value == result.barcodeFormat }.key, result.text) }
    }

    private companion object {
        val formats = mapOf(
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
            Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
            Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417
        )
    }
}
