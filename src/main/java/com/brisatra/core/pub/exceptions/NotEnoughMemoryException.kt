package com.brisatra.core.pub.exceptions

/**
 * Exception to represent that not enough memory is available to load the neural model.
 *
 * @property message A descriptive message about the exception.
 */
public class NotEnoughMemoryException : CriticalException() {
    /**
     * Extends CriticalException, not FatalException; the text points callers to manual mode.
     */
    override val message: String =
        "Not enough memory available to load the neural model. Try starting manual mode"
}
