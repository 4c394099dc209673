/*
 * Base class for scan screens that live inside a DocumentScanFragment and drive its shared capture
 * views. onViewCreated must run before any method that touches parentAFragment, since that
 * lateinit field is set there. Each post* helper queues its work through activity?.runOnUiThread,
 * so nothing happens while the fragment has no activity. onPause stops timers and processing,
 * hides the views, waits for the detection workers, then resets the parent. The companion's
 * collectDocumentInfo decides from the document and optional MRZ data whether the result is
 * one-sided.
 */
package app.brisatra.screens

import android.graphics.Point
import android.os.Bundle
import android.view.View
import com.brisatra.core.extensions.EMPTY
import java.text.NumberFormat
import java.util.Timer

abstract class BaseScanFragment : BrisatraBaseFragment() {

    override val parentFragmentClass=DocumentScanFragment::class

    lateinit var parentAFragment: DocumentScanFragment
    var binding : CaptureScreenBinding? = null

    /**
     * Both colors stay 0 until onViewCreated resolves them; postStartProcessing animates the
     * overlay from flashColor to fadeColor.
     */
    var fadeColor = 0
    var flashColor = 0

    val timers: MutableList<Timer> = ArrayList()

    companion object {

        // Without MRZ data the result is (document has exactly one side, false); only the Dutch
        // passport case below returns (false, true).
        fun collectDocumentInfo(document: Document, mrzData: MrzData?): DocumentOneSidedResult {
            mrzData?.let { data ->
                val mrz = mrzData.toMrzDataResult()
                val isNl = mrz.countryCode == "NLD"
                val isPassport = mrz.documentType == "P"
                val hasNoSubType = mrz.documentSubType == null
                // A null optionalData gives any(...) == null, which is not false, so it never
                // matches; an empty string gives false and does match, as does e.g. "ABC".
                val optionalDataHasNoDigits =
                    mrz.optionalData?.any { it.isDigit() } == false
                // If no zone has this title, firstOrNull yields null and the zone counts as not
                // blocking.
                val personalIdentityBlocked =
                    document.zones.firstOrNull { it.title == "PERSONAL_IDENTITY_NO" }?.isBlocking == true

                if (
                    !personalIdentityBlocked &&
                    isNl &&
                    isPassport &&
                    hasNoSubType &&
                    optionalDataHasNoDigits
                ) {
                    // special case for Dutch passports whose optional data holds no digits
                    return DocumentOneSidedResult(false, true)
                }
            }
            return DocumentOneSidedResult(document.countSides() == 1, false)
        }
    }

    fun postStatus(statusMessage: String?) {
        this.activity?.runOnUiThread {
            this.parentAFragment.showMessage(statusMessage)
        }
    }

    /**
     * progress is read as a percentage: 45 sets the bar to 45 and the label to 0.45 formatted as a
     * whole percent, e.g. "45%".
     */
    fun postProgress(progress: Int) {
        this.activity?.runOnUiThread {
            try {
                binding?.progressMessage?.progressIndicator?.progress = progress
                // A percent formatter multiplies by 100, which is why the value is divided by 100
                // first.
                val numberFormat = NumberFormat.getPercentInstance()
                numberFormat.maximumFractionDigits = 0
                binding?.progressMessage?.statusLabel?.text =
                    numberFormat.format(progress.toDouble() / 100.0)
                        .toString()
            } catch (e: NullPointerException) {
                // ignored when the progress views are not available
            }
        }
    }

    fun postHideImage() {
        this.activity?.runOnUiThread { binding?.imageView?.setVisibility(View.GONE) }
    }

    fun postShowImage() {
        this.activity?.runOnUiThread { binding?.imageView?.setVisibility(View.VISIBLE) }
    }

    fun postClearImage() {
        this.activity?.runOnUiThread { binding?.imageView?.setVisibility(View.GONE) }
    }

    fun postHideSpinner() {
        this.activity?.runOnUiThread { binding?.progressMessage?.root?.setVisibility(View.GONE) }
    }

    fun postShowSpinner() {
        this.activity?.runOnUiThread { binding?.progressMessage?.root?.setVisibility(View.VISIBLE) }
    }

    fun postStopProcessing() {
        this.activity?.runOnUiThread { this.parentAFragment.dismiss() }
    }

    /**
     * Timer.cancel has no further effect on a timer that is already cancelled, so repeated calls
     * just cancel again.
     */
    fun postCancelTimers() {
        this.activity?.runOnUiThread {
            for (timer in timers) {
                timer.cancel()
            }
        }
    }

    /**
     * This runs on the UI thread, where runOnUiThread executes at once, so the nested postProgress
     * and postShowSpinner calls run inline in this order.
     */
    fun postStartProcessing() {
        this.activity?.runOnUiThread {
            postProgress(20)
            this.parentAFragment.reset()
            this.parentAFragment.animateOverlayColor(
                flashColor,
                fadeColor,
                1000
            )
            this.parentAFragment.showSubtitle(String.EMPTY)
            this.parentAFragment.showHint(getString(com.brisatra.core.R.string.PICTURE_PROCESSING_LABEL))
            this.parentAFragment.showProgressSpinner()
            postShowSpinner()
        }
    }

    fun postRestartFlow() {
        this.activity?.runOnUiThread {
            this.parentAFragment.reset()
            postClearImage()
            postHideSpinner()
        }
    }

    /**
     * binding is the parent's own binding, so every child screen writes to the same views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment must be a DocumentScanFragment, otherwise this cast throws.
        this.parentAFragment = parentFragment as DocumentScanFragment

        binding = this.parentAFragment.binding
        context?.let {
            fadeColor = ResourceUtils.getColor(it, com.brisatra.core.R.color.primary_fade_color)
            flashColor = ResourceUtils.getColor(it, com.brisatra.core.R.color.primary_flash_color)
        }
    }

    override fun onResume() {
        super.onResume()
        // The Pair is built only when the parent has a crop rect and the root view exists.
        parentAFragment.getCropRect()?.let { rect ->
            binding?.rootView?.let { view ->
                val dimens = Point(view.width, view.height)
                Pair(rect, dimens)
            }
        }
    }

    /**
     * Lifecycle callbacks run on the UI thread, so these post* calls execute right away; the
     * parent is reset only after both awaitIdle calls return.
     */
    override fun onPause() {
        postCancelTimers()
        postStopProcessing()
        postHideSpinner()
        postHideImage()
        DetectionHub.frameWorker.awaitIdle()
        DetectionHub.mainWorker.awaitIdle()
        this.parentAFragment.reset()
        super.onPause()
    }
}
