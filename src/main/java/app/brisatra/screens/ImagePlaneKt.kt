/*
 * Copies a camera image plane's whole buffer, from position zero to capacity, into a new array.
 */
package app.brisatra.screens

import androidx.camera.core.ImageProxy

fun ImageProxy.PlaneProxy.readPlaneBytes(): ByteArray {
    val planeBuffer = buffer
    planeBuffer.position(0)

    return ByteArray(planeBuffer.capacity()).also { value ->
        planeBuffer.get(value)
    }
}
