/*
 * Public entry point that holds license state and starts a scan. start and startLocal record the
 * processing flow in BrisatraData.App, then startCore refreshes the shared ApiClient and stores
 * the result listener. startCore then either reports an error to that listener or launches
 * BrisatraCoreActivity. The lazily built LicenseManager takes the identifier and license present
 * at its first use, and later setLicense calls re-authenticate that same instance. Helper
 * functions turn a string into an int, pick locales and compare dotted versions.
 */
package com.brisatra.core.pub

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import app.brisatra.screens.ApiClient
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.ProcessingFlow
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.domain.brisatraLicense.LicenseManager
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.pub.exceptions.LicenseNotValidException
import com.brisatra.core.pub.exceptions.NoCameraException
import com.brisatra.core.pub.listeners.BaseResultListener
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.listeners.ResultListener
import java.util.Locale
import kotlin.math.max
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Brisatra {
    private var identifier: String? = null
    /**
     * Built on first access from whatever identifier and license are set at that moment, with
     * empty strings when they are unset; construction authenticates immediately.
     */
    private val licenseManager: LicenseManager by lazy {
        val identifier = identifier ?: String.EMPTY
        val license = BrisatraData.App.license ?: String.EMPTY
        LicenseManager(identifier, license).also { it.authenticate() }
    }

    /**
     * Reading this forces the lazy LicenseManager; it is true only when identifier and license are
     * non-empty and the authentication result is SuccessFull.
     */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    val isAuthenticated: Boolean
        get() {
            val manager = licenseManager
            return manager.identifier.isNotEmpty() &&
                manager.license.isNotEmpty() &&
                manager.authenticationResult == LicenseManager.BrisatraLicenseAuthenticationResult.SuccessFull
        }

    @JvmStatic
    fun setLicense(context: Context, license: String) {
        BrisatraData.App.license = license
        this.identifier = context.packageName
        // If this is the first access, the lazy initializer has just authenticated with the new
        // values, so authentication runs twice here.
        licenseManager.authenticate()
    }

    private fun overrideIdentifier() {
        Log.w("LICENSE", "This method should never be called in production!!!")
    }

    internal var viewModelFactory: AppViewModelFactory? = null

    @JvmField
    var logger: BrisatraLogger? = null

    @JvmStatic
    fun configure(config: CoreConfiguration) {
        // Storing the copy rather than the caller's instance keeps later changes to that instance
        // out of the shared config.
        BrisatraData.App.config = config.copy()
    }

    @JvmStatic
    fun startLocal(
        context: Context,
        listener: LocalResultListener
    ) {
        BrisatraData.App.processingFlow = ProcessingFlow.Local
        startCore(context, listener)
    }

    @JvmStatic
    fun start(
        context: Context,
        listener: ResultListener,
        internalReference: String? = null,
    ) {
        // The API flow switches cropping and document copy on over whatever configure set. These
        // writes stay in the shared config, so they carry into later startLocal calls.
        BrisatraData.App.config.enableCropping = true
        BrisatraData.App.config.requireDocumentCopy = true
        BrisatraData.App.processingFlow = ProcessingFlow.Api
        // A null reference is stored as well, clearing any value left by an earlier start.
        BrisatraData.App.internalReference = internalReference
        startCore(context, listener)
    }

    private fun startCore(context: Context, scanResultListener: BaseResultListener) {
        // Each run replaces any factory left from an earlier start.
        viewModelFactory = AppViewModelFactory()

        // Update api baseUrl configuration
        val apiEndpoint = EnvironmentConfiguration.dashboardBaseUrl + "/api/v2/"
        // Retrofit is rebuilt only when the endpoint differs from the current base URL, so
        // repeated starts against the same endpoint keep the existing instance.
        ApiClient.apiBaseUrl.also {
            if (it != apiEndpoint) {
                ApiClient.apiBaseUrl = apiEndpoint
                ApiClient.retrofit = Retrofit.Builder()
                    .client(ApiClient.httpClient)
                    .baseUrl(ApiClient.apiBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
        }

        // The certificate stream is opened and handed to ApiClient on every start, before the
        // license and camera checks run.
        context.assets.open("sha_2_root_usertrust_rsa_certification_authority.crt")
            .also { caCertStream ->
                ApiClient.caFileInputStream = caCertStream
                ApiClient.caInitialized = true
            }

        // Set before the checks so the listener is in place whether an error is reported or the
        // activity is launched.
        BrisatraData.scanResultListener = scanResultListener

        // The license is checked first, so an unlicensed device without a camera reports only
        // LicenseNotValidException.
        when {
            !isAuthenticated -> scanResultListener.onError(LicenseNotValidException())
            !deviceHasCamera(context) -> scanResultListener.onError(NoCameraException())
            else -> context.startActivity(Intent(context, BrisatraCoreActivity::class.java))
        }
    }

    /**
     * True when the device reports any camera or a front camera.
     */
    private fun deviceHasCamera(context: Context): Boolean = context.packageManager.run {
        hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun changeBackendEnvironment(environment: Environment) {
        // The environment is not applied.
    }

    /**
     * Hex-encodes each UTF-8 byte, reads the hex string as a base-16 Long, narrows it to Int and
     * divides by 10,000,000. For example, "A" gives hex 41 = 65, and 65 / 10000000 = 0; an empty
     * string returns 0.
     */
    internal fun getPermissionInt(permission: String): Int {

        val permissionId = StringBuffer()

        if (permission.isEmpty()) {
            return 0
        }
        permission.toByteArray().forEach { byte ->
            val v = byte.toInt() and 0xFF
            permissionId.append(String.format("%02X", v))
        }

        return (permissionId.toString().toLong(16).toInt()) / 10000000

    }

    /**
     * Returns the first configured locale, or null when the context is null or the locale list is
     * empty.
     */
    internal fun getPreferredLocale(context: Context?): Locale? {
        val languages =
            context?.let { ConfigurationCompat.getLocales(it.resources.configuration) } ?: return null
        return if (languages.isEmpty) null else languages[0]
    }

    /**
     * Uses the country stored under KEY_BRISATRA_NEURAL_MODEL_COUNTRIES, falling back to the
     * preferred locale's country. The resulting Locale has an empty language, and the result is
     * null if the context is null or neither source gives a value.
     */
    internal fun getCurrentDocumentClassifierLocale(context: Context?): Locale? {
        return context?.let {
            val countryCode = PreferenceManager.getDefaultSharedPreferences(it).run {
                getString(
                    "KEY_BRISATRA_NEURAL_MODEL_COUNTRIES",
                    getPreferredLocale(it)?.country
                )
            } ?: return null
            Locale(String.EMPTY, countryCode)
        }
    }

    internal fun compareVersions(version1: String?, version2: String?): Int {
        if (version1 == null && version2 == null) return 0
        if (version1 == null) return -1
        if (version2 == null) return -1

        // Trailing empty parts are dropped, and a part that is not a number throws
        // NumberFormatException.
        val parts1: Array<String> =
            version1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val parts2: Array<String> =
            version2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val maxLength = max(parts1.size, parts2.size)

        // Parts are compared left to right, with a missing part counted as 0. So "1.2" equals
        // "1.2.0", and "1.10" beats "1.9" because 10 > 9 numerically.
        for (i in 0 until maxLength) {
            val part1 = if (i < parts1.size) parts1[i].toInt() else 0
            val part2 = if (i < parts2.size) parts2[i].toInt() else 0

            if (part1 < part2) return -1
            if (part1 > part2) return 1
        }

        return 0
    }

}
