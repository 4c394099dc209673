package com.brisatra.core

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import com.brisatra.core.pub.listeners.ResultListener
import com.brisatra.core.pub.result.CoreResult
import com.brisatra.core.result.ApiResultDataInternal

import java.security.InvalidParameterException

/**
 * A result listener used internally by the SDK to handle detailed scan results.
 *
 * Extends [ResultListener] and provides an additional callback for internal SDK handling.
 * [onSuccess] is annotated with [Keep] and throws an [InvalidParameterException], indicating this path should not be used.
 *
 * This interface can be used by internal components that require access to implementation-specific result details.
 *
 * @see ResultListener Public API result listener for client integration.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface InternalResultListener : ResultListener {
  /**
   * Kept through code shrinking, yet calling it always throws InvalidParameterException.
   * Implementers must take results through the ApiResultDataInternal overload, and callers must
   * pass that type to this listener.
   */
  @Keep
  override fun onSuccess(result: CoreResult) {
    throw InvalidParameterException("Don't use this method!")
  }

  /**
   * Called when a scan completes successfully and returns detailed internal verification data.
   *
   * @param result [ApiResultDataInternal] containing internal verification details.
   */
  fun onSuccess(result: ApiResultDataInternal)
}
