package com.brisatra.core.pub.exceptions

/**
 * Exception to represent the absence of internet connection.
 *
 * @property message A descriptive message about the exception.
 */
public class NoInternetException : Exception() {
    /**
     * Not a FatalException, so fatal-error handlers will not catch it.
     */
    override val message: String = "No internet available"
}
