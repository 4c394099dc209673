package com.brisatra.core.pub.exceptions

/**
 * License is not valid.
 *
 * @property message A descriptive message about the exception.
 */
public class LicenseNotValidException : FatalException() {
    /**
     * This override wins over FatalException's text because inherited overrides stay open.
     */
    override val message: String =
        "License is not valid. Please call Brisatra.setLicense(...) with a valid license"
}
