package com.brisatra.core.pub.exceptions

/**
 * The required file is already in place, so no download is needed.
 *
 * @property message A descriptive message about the exception.
 */
public open class DownloadNotNeededException : Exception() {
    /**
     * Extends Exception directly, so it is not a FatalException or CriticalException.
     */
    override val message: String = "Download not needed, file already in place"
}
