/*
 * Runs visual inspection zone processing on a document image off the main thread and publishes
 * each side's progress as a ViewState. Front and back each have their own state flow. Each call
 * picks that side's flow, sets it to Loading, awaits the API, then sets Success or Error.
 * Successful results are also added to the global scan state.
 */
package com.brisatra.core.flow.views

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brisatra.core.ClientConfiguration
import com.brisatra.core.BrisatraData
import com.brisatra.core.api.processingHub.Point
import com.brisatra.core.api.processingHub.Side
import com.brisatra.core.api.processingHub.VIZApi
import app.brisatra.screens.FlowExceptionHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class VIZSharedViewModel(clientConfiguration: ClientConfiguration) : ViewModel() {
    private val vizApi: VIZApi = VIZApi(clientConfiguration)
    private val frontResult = MutableStateFlow<ViewState>(ViewState.Idle)
    val frontResultFlow = frontResult
    private val backResult = MutableStateFlow<ViewState>(ViewState.Idle)
    val backResultFlow = backResult

    fun vizProcessing(side: Side, documentImage: Bitmap, modelId: String, roi: List<Point>) {
        val channel = when (side) {
            Side.FRONT -> frontResult
            Side.BACK -> backResult
        }
        // Exceptions thrown while processing go to FlowExceptionHandler, which also receives this
        // side's flow.
        viewModelScope.launch(Dispatchers.Default + FlowExceptionHandler(CoroutineExceptionHandler.Key, channel)) {
            channel.value = ViewState.Loading
            val result = vizApi.process(documentImage, modelId, side, roi)
            // Only the exact string "success" counts as success; any other status, even in
            // different case, becomes Error.
            if (result.status == "success") {
                channel.value = ViewState.Success(result)
                result.result?.let {
                    // Combines the new result with the stored one using plus instead of replacing
                    // it, and a null result leaves the stored value unchanged.
                    BrisatraData.ScanState.state.visualInspectionZoneResult =
                        BrisatraData.ScanState.state.visualInspectionZoneResult + it
                }
            } else {
                channel.value = ViewState.Error(Exception("VIZ processing failed"))
            }
        }
    }
}
