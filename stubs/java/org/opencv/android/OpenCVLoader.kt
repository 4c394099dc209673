// Stand-in for OpenCV's org.opencv.android.OpenCVLoader (the served Android AAR carries only Android natives):
// loads the desktop natives of org.openpnp:opencv for this machine instead.
package org.opencv.android

import nu.pattern.OpenCV

object OpenCVLoader {
    /** True once the OpenCV natives are loaded, false when they can't be. */
    @JvmStatic
    fun initDebug(): Boolean = try {
        OpenCV.loadLocally()
        true
    } catch (e: Throwable) {
        false
    }
}
