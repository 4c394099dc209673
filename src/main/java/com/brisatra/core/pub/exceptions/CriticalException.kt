package com.brisatra.core.pub.exceptions

/**
 * Critical exception to indicate that the application cannot continue in AI mode.
 */
public open class CriticalException : Exception() {
    /**
     * Open class, so subclasses like NotEnoughMemoryException can override this message again.
     */
    override val message: String = "Generic critical Exception. AI mode can not continue"
}
