package com.brisatra.core.pub

/**
 * Custom interface for logging errors and events.
 */
interface BrisatraLogger {
    /**
     * Log an error.
     *
     * @param e The error exception.
     */
    fun log(e: Throwable)

    /**
     * Log an event.
     *
     * @param event The event that occurred.
     */
    fun log(event: String)
}
