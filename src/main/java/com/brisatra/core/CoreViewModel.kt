package com.brisatra.core

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class CoreViewModel(private val clientConfiguration: ClientConfiguration) :
    ViewModel() {

    /**
     * Starts Idle; the barcode step reads both barcode results from whatever result is current at
     * that moment.
     */
    private val _state = MutableStateFlow<ScanResult>(ScanResult.Idle)
    val state: StateFlow<ScanResult> = _state.asStateFlow()

    private val _ready = MutableStateFlow<Boolean?>(null)
    val ready: StateFlow<Boolean?> = _ready.asStateFlow()

    // Suspends until every given flow holds a non-null value
    suspend fun checkVIZReady(states: List<StateFlow<*>>) {
        // Waits on the flows in list order, so it returns once all are non-null. An empty list
        // returns at once.
        for (state in states) {
            state.first { it != null }
        }
    }

    private suspend fun processBarcodes() {
        var frontBarcode: Barcode? = null
        var backBarcode: Barcode? = null

        // Returns only after both awaits finish, so both barcode variables are set before they are
        // used. The two awaits run concurrently.
        coroutineScope {
            launch {
                frontBarcode = _state.value.frontBarcodes.await()
            }

            launch {
                backBarcode = _state.value.backBarcodes.await()
            }
        }

        var scanResult = BrisatraData.ScanState.scanResult
        val addBarcodes = { barcode: Barcode? ->
            scanResult = scanResult.addBarcodes(barcode)
        }
        // Front is added before back, and a null barcode is still passed through.
        addBarcodes(frontBarcode)
        addBarcodes(backBarcode)
    }

    companion object {
        var instanceCount = 0
    }
}
