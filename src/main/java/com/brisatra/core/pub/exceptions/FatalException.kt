package com.brisatra.core.pub.exceptions

/**
 * A general fatal exception to represent unrecoverable errors.
 *
 * This exception is thrown when there is an unrecoverable error that prevents Brisatra from
 * continuing.
 *
 * @property message A descriptive message about the exception.
 */
public open class FatalException : Exception() {
    /**
     * Subclasses replace this text; catching FatalException also catches license, camera and OCR
     * failures.
     */
    override val message: String = "Generic Fatal Exception, Brisatra can not continue"
}
