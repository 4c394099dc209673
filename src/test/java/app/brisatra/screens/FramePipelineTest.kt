/*
 * Drives camera frames through YuvToBitmapConverter, FrameAnalyzer and the DetectionHub live data,
 * and also checks FrameResult side parsing and MRZ prefix voting. CameraX types are built as
 * java.lang.reflect.Proxy fakes whose methods answer from a name-to-value map, so no camera is
 * involved. Tests that touch OpenCV load it first with initDebug. Tests that feed DetectionHub
 * clear its session so that its shared live data does not carry over to another test.
 */
package app.brisatra.screens

import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.renderscript.RenderScript
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.test.core.app.ApplicationProvider
import com.brisatra.core.internal.Side
import com.brisatra.core.ocr.parser.MrzFormat
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FramePipelineTest {

    /**
     * Any method missing from answers returns null. So a fake serves only what the code under test
     * asks for, and a primitive-returning method left out of the map would throw on unboxing.
     */
    private inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T = answers.toMap().let { map ->
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> map[method.name] } as T
    }

    /**
     * Bytes are given as Ints and narrowed to Byte, so 255 is stored as -1 and reads back as 255
     * when treated as unsigned.
     */
    private fun plane(rowStride: Int, pixelStride: Int, vararg bytes: Int) = fake<ImageProxy.PlaneProxy>(
        "getBuffer" to ByteBuffer.wrap(ByteArray(bytes.size) { bytes[it].toByte() }),
        "getRowStride" to rowStride, "getPixelStride" to pixelStride
    )

    /** A 4x2 YUV_420_888 frame, rows padded to 6 bytes: the left half red (Y 76, U 85, V 255), the right half grey (Y 128, U V 128). */
    private fun frame(rotation: Int) = fake<ImageProxy>(
        "getWidth" to 4, "getHeight" to 2,
        "getImageInfo" to fake<ImageInfo>("getTimestamp" to 7L, "getRotationDegrees" to rotation),
        "getPlanes" to arrayOf(
            plane(6, 1, 76, 76, 128, 128, 0, 0, 76, 76, 128, 128, 0, 0),
            plane(4, 2, 85, 0, 128, 0),
            plane(4, 2, 255, 0, 128, 0)
        )
    )

    /**
     * One RenderScript context per test instance, shared by the converter and FrameAnalyzer.
     */
    private val renderScript = RenderScript.create(ApplicationProvider.getApplicationContext())

    @Test
    fun converterTurnsTheFrameIntoAnUprightBitmap() {
        // Rotation 90 turns the 4x2 frame upright into 2x4. The red left half becomes rows 0-1 and
        // the grey right half becomes rows 2-3, which the four sampled pixels check.
        val bitmap = YuvToBitmapConverter(frame(rotation = 90), renderScript).toBitmap()

        assertEquals(2 to 4, bitmap.width to bitmap.height)
        assertEquals(0xFFFE0000.toInt(), bitmap.getPixel(0, 0))
        assertEquals(0xFFFE0000.toInt(), bitmap.getPixel(1, 0))
        assertEquals(0xFF808080.toInt(), bitmap.getPixel(0, 3))
        assertEquals(0xFF808080.toInt(), bitmap.getPixel(1, 3))
    }

    @Test
    fun analyzedFrameRunsThroughTheWorkersToNoMrz() {
        assertTrue(OpenCVLoader.initDebug())
        // Marks the hub ready and gives it a detection rect covering the whole 4x2 frame, so
        // FrameAnalyzer passes the frame on to its workers.
        DetectionHub.initialized = true
        DetectionHub.detectionRectLiveData.value = RectScaler(Rect(0, 0, 4, 2), 4)

        FrameAnalyzer(renderScript).analyze(frame(rotation = 0))
        // The workers answer on other threads; runningLiveData turning non-null shows they have
        // posted back to the main thread.
        idleMainUntil { DetectionHub.runningLiveData.value != null }

        // The frame holds no MRZ, so the run ends with running false and no frame published.
        assertEquals(false, DetectionHub.runningLiveData.value)
        assertNull(DetectionHub.frameLiveData.value)
        // Resets the shared hub so its state does not reach later tests.
        DetectionHub.instance.clearSession()
    }

    @Test
    fun frontAndBackInAnyCaseGiveTheirSide() {
        val side = { value: String -> FrameResult("", value, null, 100f, RectF(0f, 0f, 4f, 2f)).getSide() }
        // Side parsing ignores case: "FRONT" and "front" give FRONT, and "Back" and "back" give
        // BACK.
        assertEquals(listOf(Side.FRONT, Side.FRONT, Side.BACK, Side.BACK), listOf("FRONT", "front", "Back", "back").map(side))
    }

    @Test
    fun fiveEqualPrefixVotesGiveTheVotedResult() {
        assertTrue(OpenCVLoader.initDebug())
        // Cleared first so that votes left by another test cannot count toward the threshold.
        DetectionHub.instance.clearSession()
        val corners = Array(4) { Point(it, it) }
        val vote = { MrzPrefixResult(MrzPrefix("P<NLD"), ScanFrame(Mat(), 1L, corners, intArrayOf(44, 44), emptyArray(), 4, Point()), MrzFormat.td3Format) }

        // Four equal votes are not enough, so no consumable result is posted yet.
        repeat(4) { DetectionHub.prefixResultLiveData.value = vote() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(DetectionHub.consumableResultLiveData.value)

        // The fifth equal vote reaches the threshold, and the voted prefix is published.
        DetectionHub.prefixResultLiveData.value = vote()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("P<NLD", DetectionHub.consumableResultLiveData.value?.value?.mrzPrefix?.prefix)
    }
}
