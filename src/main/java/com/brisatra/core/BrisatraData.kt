package com.brisatra.core

import android.graphics.Bitmap
import android.os.Build
import android.util.Size

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import com.brisatra.core.internal.Side
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.listeners.BaseResultListener

import app.brisatra.screens.Country
import app.brisatra.screens.CoreIntermediateResult
import app.brisatra.screens.Document
import app.brisatra.screens.ScanFrame
import app.brisatra.screens.Stroke
import app.brisatra.screens.UnprocessedScan

import java.util.Locale

/**
 * Singleton object that holds global session data for the SDK.
 *
 * Contains references to active document data and app-wide configuration.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object BrisatraData {

  /**
   * App-level configuration and optional metadata for the current verification session.
   *
   * Holds app-wide settings such as license credentials and documents to scan.
   * Can be optionally set to store a reference string provided by the client application.
   */
  @Keep
  object App {
    /**
     * Indicates whether NFC scanning is required for the selected document.
     */
    var isNfcRequired: Boolean = false

    /**
     * The currently selected screen locale among supported ones.
     */
    internal var preferredLocale: Locale? = null

    /**
     * Internal API reference.
     */
    var internalReference: String? = null

    /**
     * User’s license information input during SDK initialization.
     */
    internal var license: String? = null

    /**
     * Countries and its document types input during SDK initialization.
     */
    @JvmStatic
    internal var documents: MutableMap<String, Document> = mutableMapOf()

    /**
     * User’s additional configuration given during SDK initialization.
     */
    internal var config: CoreConfiguration = CoreConfiguration()

    /**
     * Determines the processing flow to be used.
     *
     * Pre-configured as [ProcessingFlow.Local].
     *
     * @see ProcessingFlow
     */
    internal var processingFlow = ProcessingFlow.Local

    /**
     * Minimum device memory threshold to determine large image handling strategy.
     */
    internal var minMemoryLargeImage: Long = 300L
  }

  /** Pending image and its frames. */
  internal object PendingImages {
    var bitmap: Bitmap? = null
    var frames: List<Stroke>? = null
  }

  /** Live camera-scanning state. */
  internal object ScanState {
    var state: CoreIntermediateResult = CoreIntermediateResult()
    var pending: UnprocessedScan? = null
    var document: Document? = null
    var flagged: Boolean = false

    /**
     * Values must match the field initializers above, so a reset state equals a fresh one. Add new
     * fields to both places.
     */
    fun reset() {
      state = CoreIntermediateResult()
      pending = null
      document = null
      flagged = false
    }
  }

  /** State of the capture flow. */
  internal object CaptureState {
    var capture: Country? = null
    var imageWithData: Pair<Bitmap?, ScanFrame?>? = null

    var side = Side.FRONT

    var active = false
  }

  /**
   * Registered listener that receives scan results when available.
   */
  internal var scanResultListener: BaseResultListener? = null

  /**
   * Clears session-related app state such as selected locales, documents, and processing flow.
   */
  internal fun clear() {
    // Resets only per-session state. license, documents, config, minMemoryLargeImage and
    // scanResultListener are left untouched and carry over into the next session.
    App.preferredLocale = null
    App.processingFlow = ProcessingFlow.Local
    App.isNfcRequired = false
    App.internalReference = null

    PendingImages.bitmap = null
    PendingImages.frames = null

    ScanState.reset()
    CaptureState.capture = null
    CaptureState.imageWithData = null
    // The next capture starts again from the front side.
    CaptureState.side = Side.FRONT
    CaptureState.active = false
  }

  /**
   * Returns camera resolutions to exclude from the default size selection for the current
   * device manufacturer.
   */
  internal fun excludeResolutions(): List<Size> {
    // Matched on the manufacturer lowercased with the root locale, so "OnePlus" and "ONEPLUS" both
    // hit. For example, such a device drops 4000x3000, while every other maker gets an empty list.
    return mapOf(
      "oneplus" to listOf(
        Size(4000, 3000),
      ),
    )[Build.MANUFACTURER.lowercase()] ?: emptyList()
  }
}
