package com.brisatra.core.pub.exceptions

/**
 * Exception to represent the absence of a camera on the device.
 *
 * @property message A descriptive message about the exception.
 */
public class NoCameraException : FatalException() {
    /**
     * Subclass of FatalException, so generic fatal handlers receive this too.
     */
    override val message: String = "This device does not have a camera"
}
