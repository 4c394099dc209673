package app.brisatra.screens

import android.graphics.Point
import android.os.Bundle
import android.view.View
import com.brisatra.core.extensions.EMPTY
import java.text.NumberFormat
import java.util.Timer

internal abstract class BaseScanFragment : BrisatraBaseFragment() {

    override val parentFragmentClass=ScanViewModel::class


    private val logger = DefaultLogger()

    lateinit var parentAFragment: ParentControl
    var binding : FragmentBinding? = null

    var fadeColor = 0
    var flashColor = 0

    val timers: MutableList<Timer> = ArrayList()

    companion object {

        // Returns (false, true) for an NLD passport, type P, with no subtype, digit-free optional
        // data and an unblocked PERSONAL_IDENTITY_NO zone; otherwise the first flag is whether
        // exactly one unique zone exists.
        fun collectDocumentInfo(document: ScannedDocument, mrzData: MrzData?): DocumentCheck {
            mrzData?.let { data ->
                val mrz = mrzData.toMrzDataResult()
                val isNl = mrz.countryCode == "NLD"
                val isPassport = mrz.documentType == "P"
                val hasNoSubType = mrz.documentSubType == null
                val optionalDataHasNoDigits =
                    mrz.optionalData?.any { it.isDigit() } == false
                val personalIdentityBlocked =
                    document.zones.firstOrNull { it.title == "PERSONAL_IDENTITY_NO" }?.block == true

                if (
                    !personalIdentityBlocked &&
                    isNl &&
                    isPassport &&
                    hasNoSubType &&
                    optionalDataHasNoDigits
                ) {
                    // special case for Dutch passports whose optional data holds no digits
                    return DocumentCheck(false, true)
                }
            }
            return DocumentCheck(countUniqueZones(document) == 1, false)
        }
    }

    /**
     * All post* helpers run on the UI thread and do nothing while the fragment has no activity.
     */
    fun postStatus(statusMessage: String?) {
        this.activity?.runOnUiThread {
            this.parentAFragment.showMessage(statusMessage)
        }
    }

    fun postProgress(progress: Int) {
        this.activity?.runOnUiThread {
            try {
                binding?.progressLayout?.progressBar?.progress = progress
                // Progress 20 becomes 0.2 and is shown as "20%" in the default locale.
                val numberFormat = NumberFormat.getPercentInstance()
                numberFormat.maximumFractionDigits = 0
                binding?.progressLayout?.progressText?.text =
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
        this.activity?.runOnUiThread { binding?.spinner?.setVisibility(View.GONE) }
    }

    fun postShowSpinner() {
        this.activity?.runOnUiThread { binding?.spinner?.setVisibility(View.VISIBLE) }
    }

    fun postStopProcessing() {
        this.activity?.runOnUiThread { this.parentAFragment.dismiss() }
    }

    fun postCancelTimers() {
        this.activity?.runOnUiThread {
            for (timer in timers) {
                timer.cancel()
            }
        }
    }

    fun postStartProcessing() {
        this.activity?.runOnUiThread {
            postProgress(20)
            this.parentAFragment.reset()
            this.parentAFragment.startBackgroundFade(
                flashColor,
                fadeColor,
                1000
            )
            this.parentAFragment.showSubtitleText(String.EMPTY)
            this.parentAFragment.showHintText(context?.getString(com.brisatra.core.R.string.PICTURE_PROCESSING_LABEL))
            this.parentAFragment.onCancel()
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment must implement ParentControl, otherwise this cast throws.
        this.parentAFragment = parentFragment as ParentControl

        // binding is only set when the parent is a ScanViewModel; otherwise it stays null and
        // every view update is skipped.
        val containerFragment =  (this.parentAFragment as? ScanViewModel)
        binding = containerFragment?.binding
        context?.let {
            fadeColor = ResourceUtils.getColor2(it, com.brisatra.core.R.color.primary_fade_color)
            flashColor = ResourceUtils.getColor2(it, com.brisatra.core.R.color.primary_flash_color)
        }
    }

    override fun onResume() {
        super.onResume()
        parentAFragment.getCropRect()?.let { rect ->
            binding?.previewContainer?.let { view ->
                val dimens = Point(view.width, view.height)
                Pair(rect, dimens)
            }
        }
    }

    override fun onPause() {
        postCancelTimers()
        // Timers are cancelled and processing dismissed before awaitIdle on both workers; reset
        // and super.onPause follow only after both return.
        postStopProcessing()
        postHideSpinner()
        postHideImage()
        ScanState.frameWorker.awaitIdle()
        ScanState.mainWorker.awaitIdle()
        this.parentAFragment.reset()
        super.onPause()
    }
}
