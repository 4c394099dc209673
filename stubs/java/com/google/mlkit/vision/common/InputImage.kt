// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit runs on Android devices only):
// an image handed to a detector, with the member BarcodeScanner.kt calls.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        /** The detector turns the bitmap clockwise by rotationDegrees before it reads it. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
