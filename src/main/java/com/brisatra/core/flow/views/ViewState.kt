package com.brisatra.core.flow.views

import com.brisatra.core.api.processingHub.VIZProcessingResult

/**
 * UI states of one VIZ request: idle, loading, a result, or a failure with its cause.
 */
sealed class ViewState {
    object Idle : ViewState()
    object Loading : ViewState()
    data class Success(val result: VIZProcessingResult) : ViewState()
    data class Error(val error: Throwable) : ViewState()
}
