/*
 * Maps a view state to a pass flag: only Loading fails, while Error still passes after logging
 * through the optional logger.
 */
package com.brisatra.core

import com.brisatra.core.flow.views.ViewState
import com.brisatra.core.pub.Brisatra

internal suspend fun vizStatePasses(result: ViewState): Boolean {
    when (result) {
        is ViewState.Success -> {}
        is ViewState.Idle -> {}
        is ViewState.Error -> Brisatra.logger?.log(Exception("VIZ processing failed"))
        is ViewState.Loading -> return false
    }
    return true
}
