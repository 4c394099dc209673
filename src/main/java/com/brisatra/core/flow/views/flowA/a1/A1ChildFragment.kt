/*
 * Shows the loading step of a scan flow, which prepares an MRZ model and then starts a document
 * model download. onViewCreated decrypts a raw resource, inflates it with zlib, drops a 128-byte
 * header and unzips the rest to the cache; any failure reports OcrInitFailedException to the scan
 * listener and finishes the activity. It then builds an MrzClassifier on a background thread, sets
 * it as DetectionHub's current session on the UI thread and calls the view model's first callback.
 * The cancel button calls the second callback, and onResume waits on the DetectionHub workers
 * before clearing the session and overlay.
 */
package com.brisatra.core.flow.views.flowA.a1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.brisatra.screens.ActionPairViewModel
import app.brisatra.screens.BaseScanFragment
import app.brisatra.screens.DocumentsCallback
import app.brisatra.screens.FunctionObserver
import app.brisatra.screens.MrzClassifier
import app.brisatra.screens.NegativeButtonBinding
import app.brisatra.screens.ProgressUpdater
import app.brisatra.screens.DetectionHub
import app.brisatra.screens.ViewModelFactories
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.exceptions.OcrInitFailedException
import com.brisatra.core.services.BrisatraIdModelsService
import com.brisatra.core.utils.FileHelper
import com.brisatra.core.utils.InternetHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlin.concurrent.thread

internal class A1ChildFragment : BaseScanFragment() {

    // Viewmodel
    lateinit var viewModel: ActionPairViewModel

    // Binding
    var cancelButtonBinding: NegativeButtonBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_a1, container, false)

        // A layout without cancel_download_button fails at once with the resource name in the
        // message.
        val cancelButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(v, R.id.cancel_download_button)
            ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(R.id.cancel_download_button))
        // The inflated root must be a FrameLayout or this cast throws ClassCastException; the
        // binding is set back to null in onDestroyView.
        cancelButtonBinding = NegativeButtonBinding(v as FrameLayout, cancelButton)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentAFragment.showHint(String.EMPTY)
        parentAFragment.showSubtitle(String.EMPTY)
        postShowSpinner()

        viewModel = ViewModelProvider(
            this,
            ViewModelFactories.getViewModelFactory()
        )[ActionPairViewModel::class.java]

        // Registration of the progress observer
        viewModel.liveData.observe(viewLifecycleOwner,
        FunctionObserver {
            // Each progress value is cast to Int? and handed to a ProgressUpdater run on the UI
            // thread; with no activity the update is dropped.
            activity?.runOnUiThread(ProgressUpdater(it as Int?, this))
        })

        // A null payload, or native decryption that can't load, is reported to the listener as an
        // OCR init failure and ends the activity before any inflation.
        val zipData = try {
            FileHelper.ArchiveHelper.decryptPayload(resources.openRawResource(R.raw.ocr_mrz_t2_tensorflow_44).readBytes())
        } catch (e: UnsatisfiedLinkError) {
            null
        }
        if (zipData == null) {
            BrisatraData.scanResultListener?.onError(OcrInitFailedException())
            activity?.finish()
            return
        } else {
            try {
                val decompresser = Inflater()
                decompresser.setInput(zipData)
                // The compressed size is only the starting capacity; the stream grows as chunks of
                // up to 1024 inflated bytes are written.
                val outputStream = ByteArrayOutputStream(zipData.size)
                val buf = ByteArray(1024)
                // The finally block ends the Inflater and frees its native memory even when
                // inflate throws DataFormatException.
                try {
                    while (!decompresser.finished()) {
                        val count = decompresser.inflate(buf)
                        outputStream.write(buf, 0, count)
                    }
                } finally {
                    decompresser.end()
                }
                outputStream.close()
                // For example, 10,000 inflated bytes leave 9,872 bytes for unzipToCache once the
                // header is dropped.
                val output = outputStream.toByteArray()
                // The first 128 bytes of the inflated payload are a header
                val fixedOutput = output.copyOfRange(128, output.size)
                val context = this.context
                // The fragment may have no context by now, which ends the same way as a failed
                // load.
                if (context == null) {
                    BrisatraData.scanResultListener?.onError(OcrInitFailedException())
                    activity?.finish()
                    return
                } else {
                    FileHelper.ArchiveHelper.unzipToCache(context, fixedOutput)
                }
            } catch (f: IOException) {
                BrisatraData.scanResultListener?.onError(OcrInitFailedException())
                activity?.finish()
                return
            } catch (d: DataFormatException) {
                BrisatraData.scanResultListener?.onError(OcrInitFailedException())
                activity?.finish()
                return
            }
        }

        // requireContext throws when the fragment has no context, so the context is taken here on
        // the UI thread before the thread starts.
        val classifierContext = requireContext()
        thread {
            // The classifier is built off the main thread; the session is set through
            // runOnUiThread, so it is never set if the activity is gone by then.
            val session = MrzClassifier(classifierContext)
            activity?.runOnUiThread { DetectionHub.currentSession = session }
            // Runs on the worker thread right after the session assignment is posted, not after it
            // has run.
            viewModel.firstCallback?.invoke()
        }
        val message = getString(R.string.SCREEN_A_LOADING_TEXT)
        parentAFragment.showHint(message)

        showCancelButtonOnUiThread()

        // No internet handling
        if (!InternetHelper.showNoInternetDialogWhenNeeded(this.context, this)) {
            BrisatraIdModelsService.downloadDocumentModelInformation(
                listOf(Brisatra.getCurrentDocumentClassifierLocale(this.context)?.country ?: String.EMPTY),
                DocumentsCallback()
            )
        }
    }

    /**
     * Resets the scan state and the overlay
     */
    override fun onResume() {
        super.onResume()
        // MRZ drawing is turned off first, then each DetectionHub worker is awaited before the
        // session is cleared and the overlay reset.
        parentAFragment.setDrawMrz(false)
        DetectionHub.frameWorker.awaitIdle()
        DetectionHub.mainWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.voteWorker.awaitIdle()
        DetectionHub.instance.clearSession()
        parentAFragment.reset()
        parentAFragment.clearOverlay()
        // Equal start and end colors with a zero duration set the fade color at once; onPause
        // animates from it to 0 with a duration of 1000.
        parentAFragment.animateOverlayColor(fadeColor, fadeColor, 0)
    }

    override fun onPause() {
        super.onPause()
        parentAFragment.animateOverlayColor(fadeColor, 0, 1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the safe calls in showCancelButton and bindCancelButton do nothing.
        cancelButtonBinding = null
    }

    private fun onCancelClick(fragment: A1ChildFragment, v: View) {
        // With no second callback set, a click does nothing.
        fragment.viewModel.secondCallback?.invoke()
    }

    private fun bindCancelButton(fragment: A1ChildFragment) {
        fragment.cancelButtonBinding?.button?.setOnClickListener { v ->
            onCancelClick(fragment, v)
        }
    }

    /**
     * Call to show cancel button
     */
    private fun showCancelButton(fragment: A1ChildFragment) {
        // On the UI thread runOnUiThread runs its block at once, so the click listener is set
        // before the button is made visible.
        fragment.bindCancelButtonOnUiThread()
        fragment.cancelButtonBinding?.button?.visibility = View.VISIBLE
    }

    // UI ACTIONS START
    fun bindCancelButtonOnUiThread() {
        activity?.runOnUiThread {
            bindCancelButton(this)
        }
    }

    fun showCancelButtonOnUiThread() {
        // Without an activity the button is neither bound nor shown.
        activity?.runOnUiThread {
            showCancelButton(this)
        }
    }

}
