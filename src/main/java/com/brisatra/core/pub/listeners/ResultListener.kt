/*
 * Listener with a success callback taking a CoreResult, plus the inherited onError(Throwable).
 */
package com.brisatra.core.pub.listeners

import com.brisatra.core.pub.result.CoreResult

public interface ResultListener : BaseResultListener {
    public fun onSuccess(result: CoreResult)
}
