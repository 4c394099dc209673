/*
 * Exercises the IIntel and visual inspection clients against a StubServer that stands in as both
 * the dashboard and the processing hub. Each test builds a ClientConfiguration for a tenant uuid.
 * tenantReady goes through CoreViewModel the way the activity does, the profile upload is read
 * back from the server's store, and a painted bitmap is sent to the hub for measurement. Setup
 * points both base URLs at the server, and teardown stops it and restores Production.
 */
package com.brisatra.core.api

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.brisatra.screens.IIntelData
import app.brisatra.screens.idleMainUntil
import com.brisatra.core.ClientConfiguration
import com.brisatra.core.CoreViewModel
import com.brisatra.core.api.iintel.DocImageType
import com.brisatra.core.api.iintel.DocumentData
import com.brisatra.core.api.iintel.DocumentPage
import com.brisatra.core.api.iintel.DocumentRawData
import com.brisatra.core.api.iintel.IIntelApi
import com.brisatra.core.api.iintel.IdentityDocument
import com.brisatra.core.api.iintel.ImageData
import com.brisatra.core.api.iintel.Mrz
import com.brisatra.core.api.iintel.Roi
import com.brisatra.core.api.processingHub.Point
import com.brisatra.core.api.processingHub.Side
import com.brisatra.core.api.processingHub.VIZApi
import com.brisatra.stubserver.StubServer
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** IIntel calls (dashboard /api/i-intel) and visual inspection (processing hub) against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IIntelAndHubCallsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA))
        EnvironmentConfiguration.dashboardBaseUrl = server.baseUrl()
        EnvironmentConfiguration.processingHubBaseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
        EnvironmentConfiguration.environment = Environment.Production
    }

    /**
     * The uuid names the tenant; the stub answers differently for stub-tenant-provisioned and
     * another-tenant.
     */
    private fun config(uuid: String) = ClientConfiguration(configureHttpClient("com.brisatra.core"), uuid, "token-hash")

    /**
     * A minimal upload: a td3 MRZ with two short lines, one raw value, and one primary page whose
     * Roi values read as the corner pairs of the full image, (0,0), (1,0), (1,1), (0,1).
     */
    private val profile = IIntelData(
        IdentityDocument(DocumentData("nl-passport-2021"), DocumentRawData(Mrz("td3", listOf("P<NLD", "X")), mapOf("photo_luminance" to "20"))),
        listOf(DocumentPage(ImageData("data:image/png;base64,AA=="), DocImageType.Primary, Roi(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)))
    )

    // as the activity asks it: CoreViewModel.isIIntelTenantProvisioned() sets ready
    private fun tenantReady(uuid: String): Boolean? {
        // ready stays null until the check answers, so the wait ends on a non-null value and the
        // answer is true or false.
        val model = CoreViewModel(config(uuid)).apply { isIIntelTenantProvisioned() }
        idleMainUntil { model.ready.value != null }
        return model.ready.value
    }

    @Test
    fun tenantCheckAnswersPerTenantAndUnprovisionedUploadsNothing() = runBlocking {
        assertEquals(true, tenantReady("stub-tenant-provisioned"))
        assertEquals(false, tenantReady("another-tenant"))
        val other = IIntelApi(config("another-tenant"))
        // The upload for the unprovisioned tenant must fail with this message; runCatching keeps
        // the exception for the assertion instead of ending the test.
        val refused = runCatching { other.sendIIntelData("ref-1", profile, false) }.exceptionOrNull()
        assertEquals("I-Intel tenant is not provisioned", refused?.message)
    }

    @Test
    fun profileUploadIsStoredAndPatchedToProcessing() = runBlocking {
        // The returned profileId is the key the stub stored the profile under; the stored JSON
        // shows the status patched to processing, the reference passed in, and the first MRZ line.
        val result = IIntelApi(config("stub-tenant-provisioned")).sendIIntelData("ref-1", profile, false)
        val stored = server.profile(result.profileId)
        assertEquals("processing", stored["processing_status"].asString)
        assertEquals("ref-1", stored["profile"].asJsonObject["internal_reference"].asString)
        assertEquals("P<NLD", stored["identity_document"].asJsonObject["raw_data"].asJsonObject["mrz"].asJsonObject["lines"].asJsonArray[0].asString)
    }

    @Test
    fun visualInspectionMeasuresTheUploadedImage() = runBlocking {
        // nl-passport-2021 is 125 x 88 mm; its PHOTO zone (x 0.04-0.32, y 0.2-0.7) is painted black on white
        val image = Bitmap.createBitmap(500, 352, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.WHITE)
            drawRect(20f, 70f, 160f, 246f, Paint().apply { color = Color.BLACK })
        }
        // The ROI spans the whole image, so the hub measures the bitmap exactly as drawn.
        val roi = listOf(Point(0f, 0f), Point(1f, 0f), Point(1f, 1f), Point(0f, 1f))
        val result = VIZApi(config("stub-tenant-provisioned")).process(image, "nl-passport-2021", Side.FRONT, roi)
        assertEquals("success", result.status)
        val viz = result.result!!
        // The hub returns values as strings; width echoes the 500 px upload.
        assertEquals("500", viz["width"])
        // The black photo zone must read dark, and the untouched white where the MRZ zone lies
        // must read bright.
        assertTrue(viz["photo_luminance"]!!.toInt() < 30)
        assertTrue(viz["mrz_luminance"]!!.toInt() > 225)
    }
}
