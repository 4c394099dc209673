package com.brisatra.core

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.brisatra.screens.CrashStateHandler
import app.brisatra.screens.TenantCheckExceptionHandler
import com.brisatra.core.finaliseProcessing as finaliseProcessingNow
import com.brisatra.core.flow.views.ViewState
import com.brisatra.core.isIIntelTenantProvisioned as checkTenantProvisioned
import com.brisatra.core.pub.result.BarcodeResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class CoreViewModel(internal val clientConfiguration: ClientConfiguration) :
    ViewModel() {

    /**
     * Starts Idle; finaliseProcessing sets Success, and a failure while it runs sets Error.
     */
    @JvmField
    internal val mutableState = MutableStateFlow<ScanResult>(ScanResult.Idle)
    val state: StateFlow<ScanResult> = mutableState.asStateFlow()

    internal val mutableReady = MutableStateFlow<Boolean?>(null)
    val ready: StateFlow<Boolean?> = mutableReady.asStateFlow()

    // Suspends until no given flow is still loading
    suspend fun checkVIZReady(states: List<StateFlow<ViewState>>) {
        // Waits on the flows in list order. An empty list returns at once.
        for (state in states) {
            state.first { vizStatePasses(it) }
        }
    }

    internal suspend fun processBarcodes() {
        val frontBarcodes = Ref.ObjectRef<List<BarcodeResult>?>()
        val backBarcodes = Ref.ObjectRef<List<BarcodeResult>?>()

        // Returns only after both scans finish, so both refs are set before they are used. The two
        // scans run concurrently.
        coroutineScope {
            launchBarcodeScans(frontBarcodes, backBarcodes)
        }

        val barcodes = Ref.ObjectRef<List<BarcodeResult>?>()
        val addBarcodes = addBarcodesTo(barcodes)
        // Front is added before back.
        addBarcodes(frontBarcodes.element)
        addBarcodes(backBarcodes.element)
        BrisatraData.ScanState.state = BrisatraData.ScanState.state.copy(documentBarcodes = barcodes.element)
    }

    // A failed check is logged and leaves ready unset.
    fun isIIntelTenantProvisioned(): Job =
        viewModelScope.launch(TenantCheckExceptionHandler(CoroutineExceptionHandler)) { checkTenantProvisioned() }

    // A failure while processing becomes ScanResult.Error.
    fun finaliseProcessing(context: Context, vizStates: List<StateFlow<ViewState>>): Job =
        viewModelScope.launch(CrashStateHandler(CoroutineExceptionHandler, this)) {
            finaliseProcessingNow(context, vizStates)
        }

    companion object {
        var instanceCount = 0
    }
}
