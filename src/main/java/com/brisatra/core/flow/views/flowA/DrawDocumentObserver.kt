/*
 * Observer that passes a frame result from an event not yet handled to the overlay's document
 * drawer and redraws, or clears the drawn result and redraws otherwise.
 */
package com.brisatra.core.flow.views.flowA

import app.brisatra.screens.DocumentScanFragment
import app.brisatra.screens.FrameResult
import app.brisatra.screens.PendingEvent

internal class DrawDocumentObserver(private val fragment: DocumentScanFragment) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        val pendingEvent = event as PendingEvent<*>?
        if (fragment.binding?.detectionOverlay?.shouldDrawDocument != false && pendingEvent != null && !pendingEvent.handled) {
            fragment.binding?.detectionOverlay?.documentDrawer?.frameResult = (pendingEvent.value as FrameResult?)
            fragment.binding?.detectionOverlay?.invalidate()
        } else {
            fragment.binding?.detectionOverlay?.documentDrawer?.frameResult = null
            fragment.binding?.detectionOverlay?.invalidate()
        }
    }
}
