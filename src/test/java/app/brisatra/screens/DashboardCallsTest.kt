/*
 * Exercises the dashboard calls of BrisatraIdModelsService and BeaconReporter against a StubServer
 * that startLocalServer starts fresh for each test, repointing ApiClient's Retrofit at it. Each
 * service call reports through a ResultCallback, and await turns that callback into a blocking
 * Result so assertions can run on the test thread. Setup passes BehindLicence.enter before the
 * server starts. Teardown stops the server and puts EnvironmentConfiguration.environment back to
 * Production, since that setting is process-wide.
 */
package app.brisatra.screens

import androidx.test.core.app.ApplicationProvider
import com.brisatra.core.BehindLicence
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.services.BeaconReporter
import com.brisatra.core.services.BrisatraIdModelsService
import com.brisatra.stubserver.StubServer
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dashboard /api/v2 calls through the library's services against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DashboardCallsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        BehindLicence.enter()
        server = startLocalServer()
    }

    @After
    fun stopServer() {
        server.stop()
        EnvironmentConfiguration.environment = Environment.Production
    }

    /**
     * Runs call with a callback that records the outcome and then releases a one-count latch, and
     * waits up to 10 s for it. The assert fails the test if neither callback fires in time. Both
     * callbacks set result before countDown, so the !! holds once the wait succeeds.
     */
    private fun <T> await(call: (ResultCallback<T>) -> Unit): Result<T> {
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        call(object : ResultCallback<T> {
            override fun onSuccess(value: T) { result = Result.success(value); latch.countDown() }
            override fun onFailure(exception: Exception) { result = Result.failure(exception); latch.countDown() }
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun documentModelsForCountriesAndForAnMrzPrefix() {
        // A country filter with no MRZ prefix returns the models for DE and FR. They are compared
        // as a set, so their order does not matter.
        val forCountries = await { BrisatraIdModelsService.fetchDocumentModels(null, listOf("DE", "FR"), it) }.getOrThrow()
        assertEquals(setOf("de-id-card-2021", "fr-id-card-1994"), forCountries.map { it.uuid }.toSet())
        // An MRZ prefix alone must match exactly one model; single fails the test on zero or
        // several.
        val forPrefix = await { BrisatraIdModelsService.fetchDocumentModels("P<NLD", null, it) }.getOrThrow().single()
        assertEquals("nl-passport-2021", forPrefix.uuid)
        assertEquals(125.0, forPrefix.widthMm, 0.0)
        assertEquals(listOf("F"), forPrefix.zones.map { it.side }.distinct())
        // The sample image comes back as an absolute URL on the stub server's base URL, not as a
        // bare path.
        assertEquals(server.baseUrl() + "/samples/nl-passport-2021.png", forPrefix.sampleFront)
    }

    @Test
    @Config(qualifiers = "nl")
    fun countryListInTheDeviceLanguage() {
        // The nl qualifier makes the device language Dutch, so the names come back in Dutch, as
        // the DE entry shows.
        val countries = await { BrisatraIdModelsService.fetchAllCountries(ApplicationProvider.getApplicationContext(), it) }
        assertEquals("Duitsland", countries.getOrThrow().single { it.code == "DE" }.name)
    }

    @Test
    fun beaconsOnFinishAndCancelAreStored() {
        val model = DocumentResult("nl-passport-2021", "P", null, "NL", null, null, null, null, null, null, emptyList())
        // The finished beacon carries the model, so its signature is the uuid followed by the side
        // char: "nl-passport-2021" plus 'F'.
        BeaconReporter.report('F', CoreIntermediateResult(idModel = model), true)
        BeaconReporter.report('F', null, false)
        // Beacons reach the server off the main thread, so the looper is idled until both have
        // been logged.
        idleMainUntil { server.beacons().size >= 2 }
        // Sorting on has("uuid") puts false before true; reversing puts the beacon with a uuid,
        // the finished one, first.
        val (finished, cancelled) = server.beacons().sortedBy { it.has("uuid") }.reversed()
        assertEquals("nl-passport-2021F", finished["signature"].asString)
        assertTrue(finished.has("uuid") && finished.has("finished_at"))
        assertFalse(cancelled.has("uuid") || cancelled.has("signature"))
    }

    @Test
    fun serverDownReachesTheFailureCallback() {
        // With the server stopped before the call, the connection fails, and that failure must
        // reach onFailure as an IOException rather than leave the latch waiting.
        server.stop()
        val result = await { BrisatraIdModelsService.fetchDocumentModels(null, listOf("DE"), it) }
        assertTrue(result.exceptionOrNull() is IOException)
    }
}
