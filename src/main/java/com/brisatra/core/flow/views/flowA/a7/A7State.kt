/*
 * Holds detection flags, stop and clear flags, and a last-change time, with every setter guarded
 * by one shared lock. detectingChange compares the previous and current detection flags to report
 * whether detection has just started or just stopped.
 */
package com.brisatra.core.flow.views.flowA.a7

internal class A7State {

  /**
   * Only the setters and detectingChange take this lock; the public getters read the fields
   * without it.
   */
  val lock = Any()

  var wasDetected = false
    private set
  var isDetected = false
    private set
  var isStopped = false
    private set
  var isCleared = false
    private set
  var lastChangeTime: Long? = null
    private set

  fun updateWasDetected(x: Boolean) {
    synchronized(lock) {
      wasDetected = x
    }
  }

  fun updateIsDetected(x: Boolean) {
    synchronized(lock) {
      isDetected = x
    }
  }

  fun updateIsStopped(x: Boolean) {
    synchronized(lock) {
      isStopped = x
    }
  }

  fun updateIsCleared(x: Boolean) {
    synchronized(lock) {
      isCleared = x
    }
  }

  fun updateLastChangeTime(x: Long?) {
    synchronized(lock) {
      lastChangeTime = x
    }
  }

  /**
   * Worked example: wasDetected=true and isDetected=false gives NOT_DETECTING, while two equal
   * flags give UNCHANGED.
   */
  fun detectingChange(): DetectingChange {
    synchronized(lock) {
      return when {
        wasDetected && !isDetected -> DetectingChange.NOT_DETECTING
        !wasDetected && isDetected -> DetectingChange.DETECTING
        else -> DetectingChange.UNCHANGED
      }
    }
  }

  enum class DetectingChange {
    UNCHANGED,
    DETECTING,
    NOT_DETECTING,
  }
}
