package app.brisatra.screens

import android.os.Build
import com.brisatra.core.api.EnvironmentConfiguration
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Retrofit reads this once, when the object is built. Assigning it later does not change
     * retrofit's base URL.
     */
    var apiBaseUrl: String = EnvironmentConfiguration.dashboardBaseUrl + "/api/v2/"
    lateinit var caFileInputStream: InputStream
    var caInitialized = false

    private fun userAgentInterceptor(chain: Interceptor.Chain): Response {
        val origReq = chain.request()
        val baseReq = origReq.newBuilder()
        val orig = "User-Agent"
        val userAgent = StringBuilder().apply {
            // BASE_OS exists only from API 23. On API 30 the header reads "ANDROID/30 (<base os>)
            // || BRISATRA_SDK/…".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                append("ANDROID/${Build.VERSION.SDK_INT} (${Build.VERSION.BASE_OS})")
            } else {
                append("ANDROID/${Build.VERSION.SDK_INT}")
            }
        }.append(" || ").append("BRISATRA_SDK/com.brisatra.core 6.1.1")
            .toString()
        // header() replaces any User-Agent already set on the request.
        val req = baseReq.header(orig, userAgent).build()
        return chain.proceed(req)
    }

    /**
     * This runs on first use of the client, not on first access to the object. On API 22 and lower,
     * caFileInputStream must be set and caInitialized set true before then, or the use throws.
     */
    val httpClient: OkHttpClient by lazy {
        // Older Android versions trust the supplied CA certificate explicitly
        val okHttpClientBuilder: OkHttpClient.Builder = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val builder = OkHttpClient.Builder()
            val caInputStream = if (caInitialized) caFileInputStream else error(UninitializedPropertyAccessException("API not initialized"))
            // use closes the CA stream, so it can be read only once.
            val ca: Certificate = caInputStream.use {
                val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                cf.generateCertificate(it)
            }
            val keyStoreType = KeyStore.getDefaultType()
            // The key store holds only this CA, so on these versions the client accepts only
            // server chains rooted in it.
            val keyStore = KeyStore.getInstance(keyStoreType).apply {
                load(null, null)
                setCertificateEntry("ca", ca)
            }
            val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
            tmf.init(keyStore)
            val ctx = SSLContext.getInstance("TLS")
            ctx.init(null, tmf.trustManagers, null)
            builder.sslSocketFactory(ctx.socketFactory)
        } else {
            OkHttpClient.Builder()
        }
        okHttpClientBuilder
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addNetworkInterceptor { chain -> userAgentInterceptor(chain) }
            .build()
    }

    /**
     * Calls go through httpClient when they are made, so building retrofit does not build the
     * client.
     */
    var retrofit = Retrofit.Builder()
        .callFactory { httpClient.newCall(it) }
        .baseUrl(apiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
