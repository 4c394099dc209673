/*
 * Listener with a success callback taking a LocalCoreResult, plus the inherited
 * onError(Throwable).
 */
package com.brisatra.core.pub.listeners

import com.brisatra.core.pub.result.LocalCoreResult

public interface LocalResultListener : BaseResultListener {
    public fun onSuccess(result: LocalCoreResult)
}
