package com.brisatra.core.pub.exceptions

/**
 * Exception to represent the absence of a document classifier for the chosen country.
 *
 * @property message A descriptive message about the exception.
 */
public class NoDocumentClassifierForCountryException : Exception() {
    /**
     * Plain Exception subclass, so FatalException and CriticalException handlers skip it.
     */
    override val message: String = "No document classifier found for chosen country"
}
