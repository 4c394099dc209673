package com.brisatra.core.pub.exceptions

/**
 * Exception to represent the occurrence of failed OCR Initialization.
 *
 * @property message A descriptive message about the exception.
 */
public class OcrInitFailedException : FatalException() {
    /**
     * Subclass of FatalException; the message is fixed and carries no underlying cause.
     */
    override val message: String = "OCR Initialization failed"
}
