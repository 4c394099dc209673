package com.brisatra.core

import com.brisatra.core.pub.result.CoreResultWrapper

/**
 * Represents the overall state and result of the scanning process.
 *
 * This sealed class encapsulates all possible outcomes during scanning.
 */
internal sealed class ScanResult {

  /** Indicates that no scan operation is currently active. */
  object Idle : ScanResult()

  /**
   * Represents a successfully completed scan.
   *
   * @property result The [CoreResultWrapper] containing the results.
   */
  data class Success(val result: CoreResultWrapper) : ScanResult()

  /**
   * Represents a failed scan attempt.
   *
   * @property error The [Throwable] describing the cause of failure.
   */
  data class Error(val error: Throwable) : ScanResult()
}
