/*
 * Base error callback, which LocalResultListener and ResultListener each extend with a success
 * callback.
 */
package com.brisatra.core.pub.listeners

public interface BaseResultListener {
    public fun onError(e: Throwable)
}
