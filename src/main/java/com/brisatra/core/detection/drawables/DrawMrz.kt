package com.brisatra.core.detection.drawables

/**
 * Holds the colour states of the MRZ box drawn over the camera preview.
 */
class DrawMrz {
    companion object {
        /**
         * Default: the box in the scan highlight colour; DETECTED: an MRZ prefix was read, the box
         * takes the detected border colour.
         */
        enum class MrzColor { Default, DETECTED }
    }
}
