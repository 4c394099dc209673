/*
 * Converts a three-plane YUV camera frame into a rotated ARGB bitmap. The constructor reads the
 * frame's size, rotation, plane bytes and Y and U strides up front, so toBitmap works from these
 * fields alone. toBitmap prefers a RenderScript kernel and falls back to the ImageUtils conversion
 * when the script is unavailable. Both paths then rotate the result by the frame's rotation
 * degrees.
 */
package app.brisatra.screens

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.Script
import android.renderscript.Type

import androidx.camera.core.ImageProxy

import com.brisatra.core.extensions.rotate

import org.tensorflow.demo.env.ImageUtils

@SuppressLint("NewApi")
class YuvToBitmapConverter(
    image: ImageProxy,
    val renderScript: RenderScript
) {

    val timestamp = image.imageInfo.timestamp
    val width = image.width
    val height = image.height
    val rotationDegrees = image.imageInfo.rotationDegrees
    val yPlane = image.planes[0].readPlaneBytes()
    val uPlane = image.planes[1].readPlaneBytes()
    val vPlane = image.planes[2].readPlaneBytes()
    val yRowStride = image.planes[0].rowStride

    init {
        image.planes[0].pixelStride
    }

    /**
     * The U stride values also serve for the V plane in both conversion paths.
     */
    val uRowStride = image.planes[1].rowStride
    val uPixelStride = image.planes[1].pixelStride

    init {
        image.planes[2].rowStride
        image.planes[2].pixelStride
    }

    fun toBitmap(): Bitmap {
        // From API 24 the conversion runs in a RenderScript kernel, where the script loads. Older
        // devices, and those that refuse the script, use the ImageUtils conversion instead.
        val script = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) loadScript() else null
        return if (script != null) {
            val baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val inputElement = Element.U8(renderScript)
            // The Y allocation is one row stride wide, so each row includes its padding. For
            // example, a 307200-byte plane with stride 640 gives 480 rows.
            val yType = Type.Builder(renderScript, inputElement)
                .setX(yRowStride)
                .setY(yPlane.size / yRowStride)
                .create()
            val yAlloc = Allocation.createTyped(renderScript, yType)
                .also {
                    it.copyFrom(yPlane)
                }

            val converterScript = script.also {
                // Binds the Y plane allocation to the script global at slot 5
                synchronized(it) {
                    it.setVar(5, yAlloc)
                }
            }
            // U and V use one one-dimensional byte type sized from the U plane's length.
            val uvType = Type.Builder(renderScript, Element.U8(renderScript))
                .setX(uPlane.size)
            val uAlloc = Allocation.createTyped(renderScript, uvType.create())
                .also {
                    it.copyFrom(uPlane)
                }
            converterScript.setUAllocation(uAlloc)

            val vAlloc = Allocation.createTyped(renderScript, uvType.create())
                .also {
                    it.copyFrom(vPlane)
                }
            converterScript.setVAllocation(vAlloc)

            converterScript.setWidth(width.toLong())
            converterScript.setUvRowStride(uRowStride.toLong())
            converterScript.setUvPixelStride(uPixelStride.toLong())

            // The output allocation takes its width, height and ARGB_8888 format from baseBitmap,
            // which matches the launch range set below.
            val outAlloc = Allocation.createFromBitmap(
                renderScript,
                baseBitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            val scriptCall = Script.LaunchOptions()
            scriptCall.setX(0, width)
            scriptCall.setY(0, height)

            converterScript.launch(outAlloc, scriptCall)
            // Results are copied back into baseBitmap before the allocations and the script are
            // destroyed. Each call loads a new script, so destroying it here leaves nothing shared
            // between calls.
            outAlloc.copyTo(baseBitmap)
            listOf(yAlloc, uAlloc, vAlloc, outAlloc, converterScript).forEach { it.destroy() }
            baseBitmap.rotate(rotationDegrees.toFloat(), true)
        } else {
            // One ARGB int per pixel. setPixels below uses width as the row stride, so rows are
            // packed with no padding.
            val rgbBytes = IntArray(width * height)
            ImageUtils.convertYUV420ToARGB8888(
                yPlane,
                uPlane,
                vPlane,
                width,
                height,
                yRowStride,
                uRowStride,
                uPixelStride,
                rgbBytes
            )
            val tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(rgbBytes, 0, width, 0, 0, width, height)
            }
            tempBitmap.rotate(rotationDegrees.toFloat(), true)
        }
    }

    /**
     * Null when the platform can't load the script: ScriptC is refused when targeting API 36 and
     * up (and under Robolectric), and a script without its bitcode fails to load.
     */
    private fun loadScript() = try {
        // A script is created on each toBitmap call and is never cached on the converter.
        YuvConverterScript(renderScript)
    } catch (e: UnsupportedOperationException) {
        null
    } catch (e: RSRuntimeException) {
        null
    }
}
