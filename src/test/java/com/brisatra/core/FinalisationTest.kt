/*
 * Runs BrisatraCoreActivity's end of scan under Robolectric with native graphics. handInScan loads
 * OpenCV, passes the licence check, fills BrisatraData.ScanState with a synthetic two-sided scan
 * and calls onProcessingFinished(null); the tests then inspect what reached the result listener.
 * The Local test checks the processing screen that is shown, plus the watermarked, zone-blocked
 * images with their MRZ and barcode. The Api tests run against a StubServer started before each
 * test and read back the profile it stored, or stop the server first to get an IOException. All
 * listeners append to the shared results list.
 */
package com.brisatra.core

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import app.brisatra.screens.Document
import app.brisatra.screens.DocumentZone
import app.brisatra.screens.ViewModelFactories
import app.brisatra.screens.WaitFragment
import app.brisatra.screens.ProcessingFragment
import app.brisatra.screens.idleMainUntil
import app.brisatra.screens.toDocumentResult
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.core.domain.brisatraLicense.Restrictions
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import com.brisatra.core.ocr.parser.MrzParser
import com.brisatra.core.ocr.parser.MrzType
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.listeners.BaseResultListener
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.listeners.ResultListener
import com.brisatra.core.pub.result.BarcodeResult
import com.brisatra.core.pub.result.BarcodeSymbology
import com.brisatra.core.pub.result.CoreResult
import com.brisatra.core.pub.result.DocumentSide
import com.brisatra.core.pub.result.LocalCoreResult
import com.brisatra.stubserver.StubServer
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.IOException
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A finished scan handed to BrisatraCoreActivity.onProcessingFinished(null), in the Local and the Api flow. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinalisationTest {
    private lateinit var server: StubServer
    /**
     * Filled by the listener callbacks on success or error; handInScan polls it to know the flow
     * has ended, and each test expects exactly one entry.
     */
    private val results = mutableListOf<Any>()
    /**
     * The same TD3 lines as td3Lines in MrzParserTest; the Api test expects them back unchanged in
     * the uploaded profile.
     */
    private val mrzLines = listOf("P<UTOHOLM<<ANNA<MARIA", "X123456785UTO8503150F3001019<<<<<<<<<<<<<<<0")

    @Before
    fun startServer() {
        // Passes port 0 and reads the real address back through baseUrl(), so the dashboard calls
        // of the Api flow go to this server.
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA))
        EnvironmentConfiguration.dashboardBaseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
        // EnvironmentConfiguration is shared state that outlives the test, so teardown also sets
        // the environment back to Production.
        EnvironmentConfiguration.environment = Environment.Production
    }

    /**
     * 600 x 375 px has the 1.6 aspect ratio of the 125 x 78.125 mm document below (4.8 px per mm
     * on both axes), so relative zone coordinates map straight to pixels.
     */
    private fun white() = Bitmap.createBitmap(600, 375, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

    // front and back with the document's corners at the image corners; a PDF417 code on the back; an MRZ; a model
    // blocking a zone on each side
    private fun handInScan(listener: BaseResultListener, uuid: String, flow: ProcessingFlow): BrisatraCoreActivity {
        assertTrue(OpenCVLoader.initDebug()) // as the camera screen loads it before any scan ends
        // Gets this test past the licence checks, leaving a loaded licence that the next line
        // adjusts.
        BehindLicence.enter()
        // The Api tests pass stub-tenant-provisioned, the uuid the stub server answers as
        // provisioned; the SPECIMEN watermark restriction is what isWatermarkedAndBlocked looks
        // for in both output images.
        BrisatraLicenseHelper.brisatraLicense!!.apply { this.uuid = uuid; restrictions = Restrictions(watermark = "SPECIMEN") }
        BrisatraData.App.processingFlow = flow
        Brisatra.viewModelFactory = AppViewModelFactory()
        BrisatraData.scanResultListener = listener
        val activity = Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
        // At the requested 300 x 100 size, the PDF417 lands at x 250-550 and y 10-110 on the back;
        // the bounds check drops any module past the 600 x 375 image.
        val matrix = MultiFormatWriter().encode("IDUTO1234567", BarcodeFormat.PDF_417, 300, 100)
        val back = white().apply {
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) if (matrix[x, y] && 250 + x < width && 10 + y < height) setPixel(250 + x, 10 + y, Color.BLACK)
        }
        // Each side has one blocked zone in relative coordinates: PHOTO on the front (F) and
        // SIGNATURE on the back (B); the tests probe a pixel inside each.
        val document = Document(uuid = "uto-passport", widthMm = 125.0, heightMm = 78.125, zones = mutableListOf(
            DocumentZone("PHOTO", "F", y = 0.4, x = 0.1, width = 0.25, height = 0.4, isBlock = true),
            DocumentZone("SIGNATURE", "B", y = 0.6, x = 0.05, width = 0.2, height = 0.3, isBlock = true)))
        BrisatraData.ScanState.document = document
        BrisatraData.ScanState.state = BrisatraData.ScanState.state.copy(
            frontImage = white(), frontDocumentPosition = Polygon().apply { setFromBitmap(back) },
            backImage = back, backDocumentPosition = Polygon().apply { setFromBitmap(back) },
            mrzData = MrzParser.parseToResult(ArrayList(mrzLines), MrzType.TD3), idModel = document.toDocumentResult())
        // Starts the finalisation from the state set above; the next line waits up to 20 seconds
        // for the listener to receive something.
        activity.onProcessingFinished(null)
        idleMainUntil(seconds = 20) { results.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle() // a result reached at once still lets the shown screen attach
        return activity
    }

    private fun Bitmap.isWatermarkedAndBlocked(blockX: Int, blockY: Int): Boolean {
        // Counts pixels whose blue exceeds red by more than 20, with index i read as x = i % width
        // and y = i / width; pure white and pure black never count, so only drawn colour can push
        // the count past 100.
        val bluish = (0 until width * height).count { i -> getPixel(i % width, i / width).let { Color.blue(it) > Color.red(it) + 20 } }
        // The probe pixel inside the blocked zone must also be exactly opaque black.
        return bluish > 100 && getPixel(blockX, blockY) == Color.BLACK
    }

    @Test
    fun localScanShowsProcessingAndHandsOverTheMarkedImagesMrzAndBarcode() {
        val activity = handInScan(object : LocalResultListener {
            override fun onSuccess(result: LocalCoreResult) { results += result }
            override fun onError(e: Throwable) { results += e }
        }, "test-app-uuid", ProcessingFlow.Local)
        // Exactly one WaitFragment must be attached, with ProcessingFragment as its only child;
        // single() throws if none or several match.
        val wait = activity.supportFragmentManager.fragments.single { it is WaitFragment }
        assertTrue(wait.childFragmentManager.fragments.single() is ProcessingFragment)
        val result = results.single() as LocalCoreResult
        // (120, 225) lies inside the front PHOTO zone: x 0.1-0.35 of 600 is 60-210, and y 0.4-0.8
        // of 375 is 150-300.
        assertTrue(result.frontImage!!.isWatermarkedAndBlocked(blockX = 120, blockY = 225))
        // (90, 300) lies inside the back SIGNATURE zone: x 0.05-0.25 gives 30-150 and y 0.6-0.9
        // gives 225-337.5, clear of the barcode, which starts at x 250.
        assertTrue(result.backImage!!.isWatermarkedAndBlocked(blockX = 90, blockY = 300))
        assertEquals("X12345678", result.mrzData!!.documentNumber)
        // Only the back carries a code, so the list holds exactly one result, tagged Back, with
        // the text encoded in handInScan.
        assertEquals(listOf(BarcodeResult(BarcodeSymbology.Pdf417, DocumentSide.Back, "IDUTO1234567")), result.documentBarcodes)
        assertEquals("uto-passport", result.idModel!!.uuid)
        // Once the result has been handed over, the activity is finishing.
        assertTrue(activity.isFinishing)
    }

    /**
     * Shared by both Api tests; like the local listener, it appends both successes and errors to
     * results.
     */
    private val apiListener = object : ResultListener {
        override fun onSuccess(result: CoreResult) { results += result }
        override fun onError(e: Throwable) { results += e }
    }

    @Test
    fun apiScanSendsTheProfileThenPatchesItAndHandsOverTheResult() {
        handInScan(apiListener, "stub-tenant-provisioned", ProcessingFlow.Api)
        val result = results.single() as CoreResult
        assertEquals("X12345678", result.mrzData!!.documentNumber)
        assertTrue(result.frontImage!!.isWatermarkedAndBlocked(blockX = 120, blockY = 225))
        // StubServer keeps uploaded profiles in a private map, read here by reflection; single()
        // then asserts that the flow created exactly one profile.
        @Suppress("UNCHECKED_CAST")
        val profiles = StubServer::class.java.getDeclaredField("profiles").apply { isAccessible = true }
            .get(server) as Map<String, JsonObject>
        val profile = profiles.values.single()
        // The processing status shows the profile was patched after the upload reached the server.
        assertEquals("processing", profile["processing_status"].asString)
        val lines = profile["identity_document"].asJsonObject["raw_data"].asJsonObject["mrz"].asJsonObject["lines"].asJsonArray
        assertEquals(mrzLines, lines.map { it.asString })
        // Each page's original image is sent as a PNG data URI; two such pages means both sides
        // were uploaded.
        val pages = profile["identity_document_pages"].asJsonArray.map { it.asJsonObject["image_original"].asJsonObject["data"].asString }
        assertEquals(2, pages.count { it.startsWith("data:image/png;base64,") })
    }

    @Test
    fun apiScanWithTheServerDownReachesOnError() {
        // With the server stopped before the scan, the upload cannot connect, and the failure must
        // reach onError as an IOException rather than arriving as a success.
        server.stop()
        handInScan(apiListener, "stub-tenant-provisioned", ProcessingFlow.Api)
        assertTrue(results.single() is IOException)
    }
}
