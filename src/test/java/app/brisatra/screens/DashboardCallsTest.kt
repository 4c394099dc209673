package app.brisatra.screens

import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.internal.model.BeaconEvent
import com.brisatra.stubserver.StubServer
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Dashboard /api/v2 calls through ApiClient's Retrofit against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DashboardCallsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA))
        EnvironmentConfiguration.dashboardBaseUrl = server.baseUrl()
        // as Brisatra.startCore does when the endpoint changed
        ApiClient.apiBaseUrl = EnvironmentConfiguration.dashboardBaseUrl + "/api/v2/"
        ApiClient.retrofit = Retrofit.Builder()
            .client(ApiClient.httpClient)
            .baseUrl(ApiClient.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @After
    fun stopServer() {
        server.stop()
        EnvironmentConfiguration.environment = Environment.Production
    }

    @Test
    fun documentModelsForCountriesAndForAnMrzPrefix() = runBlocking {
        val api = ApiClient.retrofit.create(IdModelApi::class.java)
        // the country codes joined as BrisatraIdModelsService joins them
        val forCountries = api.getIdModels("token-hash", "app-uuid", country = listOf("DE", "FR").joinToString())
        assertEquals(setOf("de-id-card-2021", "fr-id-card-1994"), forCountries.map { it.uuid }.toSet())
        val forPrefix = api.getIdModels("token-hash", "app-uuid", mrzStart = "P<NLD", isGroupDefault = true).single()
        assertEquals("nl-passport-2021", forPrefix.uuid)
        assertEquals(125.0, forPrefix.widthMm, 0.0)
        assertEquals(listOf("F"), forPrefix.zones.map { it.side }.distinct())
        assertEquals(server.baseUrl() + "/samples/nl-passport-2021.png", forPrefix.sampleFront)
    }

    @Test
    fun countryListInTheAskedLanguage() = runBlocking {
        val api = ApiClient.retrofit.create(IdModelApi::class.java)
        assertEquals("Duitsland", api.getIdModelCountries("token-hash", "app-uuid", "nl").single { it.code == "DE" }.name)
    }

    @Test
    fun beaconsOnFinishAndCancelAreStored() = runBlocking {
        val api = ApiClient.retrofit.create(AnalyticsBeaconApi::class.java)
        // as BeaconReporter.report builds them: finish ('F', random uuid), cancel ('B', none)
        val finish = BeaconEvent().apply { prepare(); setRandomUuid(true); setSignature("nl-passport-2021F"); finish() }
        val cancel = BeaconEvent().apply { prepare(); setRandomUuid(false); setSignature(null); finish() }
        val answer = api.sendBeacon(finish, "token-hash", "app-uuid") as Map<*, *>
        api.sendBeacon(cancel, "token-hash", "app-uuid")
        val (finished, cancelled) = server.beacons()
        assertEquals(answer["id"], finished["id"].asString)
        assertEquals("nl-passport-2021F", finished["signature"].asString)
        assertTrue(finished.has("uuid") && finished.has("finished_at"))
        assertFalse(cancelled.has("uuid") || cancelled.has("signature"))
    }
}
