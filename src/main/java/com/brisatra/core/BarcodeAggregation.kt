/*
 * Builds a callback that appends each non-empty barcode list to a shared reference, taking the
 * list itself when the reference holds null.
 */
package com.brisatra.core

import com.brisatra.core.pub.result.BarcodeResult
import kotlin.jvm.internal.Ref

internal fun addBarcodesTo(
    barcodes: Ref.ObjectRef<List<BarcodeResult>?>
): (List<BarcodeResult>?) -> Unit = { addBarcodes ->
    if (!addBarcodes.isNullOrEmpty()) {
        barcodes.element = barcodes.element?.plus(addBarcodes) ?: addBarcodes
    }
}
