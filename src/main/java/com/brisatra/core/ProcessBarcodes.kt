/*
 * Runs barcode scanning of the stored front and back images in child coroutines of the caller's
 * scope, writing into caller-owned references that stay untouched when an image is null.
 */
package com.brisatra.core

import com.brisatra.core.barcodeScanner.BarcodeScanner
import com.brisatra.core.pub.result.BarcodeResult
import com.brisatra.core.pub.result.DocumentSide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Scans the front and back images concurrently; returns the job of the back scan.
internal fun CoroutineScope.launchBarcodeScans(
    barcodesFront: Ref.ObjectRef<List<BarcodeResult>?>,
    barcodesBack: Ref.ObjectRef<List<BarcodeResult>?>
): Job {
    // The front job is not returned, so waiting for both results depends on the enclosing scope
    // completing all of its children.
    launch { BrisatraData.ScanState.state.frontImage?.let { barcodesFront.element = BarcodeScanner().scanBarcodes(it, DocumentSide.Front) } }
    return launch { BrisatraData.ScanState.state.backImage?.let { barcodesBack.element = BarcodeScanner().scanBarcodes(it, DocumentSide.Back) } }
}
