/*
 * Turns a captured camera frame into JPEG bytes plus the frame's rotation. The constructor does
 * all the work at once, so the bytes are ready as soon as the object exists. Below quality 100 the
 * first plane is decoded and compressed again; otherwise its bytes are kept as they are.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

class CapturedImage(proxy: ImageProxy, jpegQuality: Int) {


    val jpegBytes: ByteArray
    /**
     * Copied from the proxy's image info so it can still be read after the proxy is closed.
     */
    val rotationDegrees: Int = proxy.imageInfo.rotationDegrees

    init {
        val width = proxy.width
        val height = proxy.height
        // With a quality of 80, for example, the image is decoded and compressed again at 80; a
        // quality of 100 or more skips the decode.
        if (jpegQuality < 100){

            val proxyPlanes = proxy.planes.first()
            val capturedImage = proxyPlanes.readPlaneBytes()
            val capturedImageBitmap = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.size)
            val outputStream = ByteArrayOutputStream()
            capturedImageBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
            // The decoded bitmap is only needed for compressing, so its pixel memory is freed
            // right away.
            capturedImageBitmap.recycle()
            jpegBytes = outputStream.toByteArray()

        }else{

            jpegBytes = proxy.planes.first().readPlaneBytes()
        }
    }

}
