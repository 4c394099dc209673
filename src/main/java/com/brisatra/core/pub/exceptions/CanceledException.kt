package com.brisatra.core.pub.exceptions

/**
 * The Brisatra flow has been canceled by the user.
 *
 * @property message A descriptive message about the exception.
 */
public class CanceledException : Exception() {
    /**
     * Fixed text replaces the nullable Throwable message; no cause is ever attached.
     */
    override val message: String = "User canceled Brisatra flow"
}
