package app.brisatra.screens

import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.stubserver.StubServer
import java.nio.file.Paths
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Starts the stub server on a free port and points the dashboard calls at it, rebuilding Retrofit as Brisatra.startCore
 * does when the endpoint changed.
 */
internal fun startLocalServer(client: OkHttpClient = ApiClient.httpClient): StubServer {
    val server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA))
    EnvironmentConfiguration.dashboardBaseUrl = server.baseUrl()
    ApiClient.apiBaseUrl = EnvironmentConfiguration.dashboardBaseUrl + "/api/v2/"
    ApiClient.retrofit = Retrofit.Builder().client(client).baseUrl(ApiClient.apiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build()
    return server
}
