/*
 * Runs front-side document capture on top of a parent scanning fragment. Creating the view clears
 * any chosen document, starts scanning, sets the capture side to FRONT and wires the shutter. Each
 * resume stops the parent, waits for the detection workers to go idle, then either re-announces
 * the document already in ScanState or asks the user to pick a card or passport size. A size
 * choice is kept in selectedDocument and ScanState.document and passed to the parent. A shutter
 * press installs a listener that turns the captured JPEG into an upright, cropped pending scan.
 */
package app.brisatra.screens

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.rotate
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton
import com.brisatra.core.internal.Side

class DocumentCaptureFragment : BaseScanFragment() {

    var shutterBinding: ShutterBinding? = null
    var selectedDocument: Document? = null
    val side = Side.FRONT
    private var sizeDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_a13, container, false)
        // help_picture_text is only checked for presence and is not kept in the binding; missingId
        // names whichever lookup failed.
        var missingId = R.id.help_picture_text
        if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
            val root = view as ConstraintLayout
            missingId = R.id.next
            val nextButton = ViewBindings.findChildViewById<BrisatraCameraShutterButton>(view, missingId)
            if (nextButton != null) {
                shutterBinding = ShutterBinding(root, nextButton)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because onResume runs after this, the first resume of a fresh view finds no document and
        // opens the size dialog.
        BrisatraData.ScanState.document = null
        parentAFragment.startScan()
        parentAFragment.fadeBackground(0, 0, true)
        val viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[ActionEvent::class.java]
        // CaptureState.side later decides which ScanState image a confirmed capture fills; side
        // here is fixed at FRONT.
        BrisatraData.CaptureState.side = side
        shutterBinding?.shutterButton?.setOnClickListener { onCaptureClicked(viewModel, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        shutterBinding = null
    }

    override fun onResume() {
        super.onResume()
        parentAFragment.pause()
        parentAFragment.finish()
        // Reset the frame workers before scanning again
        DetectionHub.frameWorker.awaitIdle()
        DetectionHub.mainWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.voteWorker.awaitIdle()
        // When a size was already chosen, for example when coming back from the background, the
        // stored document is sent to the parent again and the background fades over 1000 ms
        // instead of prompting.
        BrisatraData.ScanState.document?.let {
            parentAFragment.onDocumentFound(it)
            parentAFragment.fadeBackground(fadeColor, 1000, true)
        } ?: showSizeDialog()
    }

    fun showSizeDialog() {
        // A dialog still open from before the app went to the background is kept, not stacked.
        if (sizeDialog?.isShowing == true) return
        // Without a context, as when the fragment is detached, no dialog is shown.
        context?.let {
            val builder = AlertDialog.Builder(it)
                .setTitle(getString(R.string.ALERT_TITLE_CHOOSE_SIZE))
                .setMessage(getString(R.string.ALERT_BODY_CHOOSE_SIZE))
                .setNeutralButton(getString(R.string.ALERT_BTN_CHOOSE_SIZE_CREDITCARD), ::onCreditCardSizeChosen)
                .setPositiveButton(getString(R.string.ALERT_BTN_CHOOSE_SIZE_PASSPORT), ::onPassportSizeChosen)
                .setCancelable(true)
                .setOnCancelListener(::onSizeDialogCancelled)
            // Keeping the reference is what lets the isShowing check above find a dialog that is
            // still open.
            sizeDialog = builder.create().also { dialog -> dialog.show() }
        }
    }
    private fun onSizeDialogCancelled(dialog: DialogInterface) {
        // Cancelling by back press or an outside tap leaves no size chosen and hands control to
        // the parent's back handling.
        parentAFragment.backPressed()
    }

    private fun onCreditCardSizeChosen(dialog: DialogInterface, which: Int) {
        // selectedDocument feeds countSides at shutter time, and ScanState.document is what
        // onResume checks to skip the dialog.
        val configuredDocument = DocumentConfigs.idCardSizeConfig
        selectedDocument = configuredDocument
        parentAFragment.onDocumentFound(configuredDocument)
        BrisatraData.ScanState.document = configuredDocument
        parentAFragment.fadeBackground(fadeColor, 1000, true)
    }

    /**
     * Selects passportSizeConfig, stored in the same two places as the other size choice.
     */
    private fun onPassportSizeChosen(dialog: DialogInterface, which: Int) {
        val configuredDocument = DocumentConfigs.passportSizeConfig
        selectedDocument = configuredDocument
        parentAFragment.onDocumentFound(configuredDocument)
        BrisatraData.ScanState.document = configuredDocument
        parentAFragment.fadeBackground(fadeColor, 1000, true)
    }

    private fun onCaptureClicked(viewModel: ActionEvent, it: View) {
        it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // With no size chosen, selectedDocument is null, the comparison is false and flagged is
        // false; a config whose zones all share one side code gives 1 and flagged true.
        val isSinglePageDocument = selectedDocument?.countSides() == 1
        BrisatraData.ScanState.flagged = isSinglePageDocument

        parentAFragment.setFrameListener(object : DocumentListener {
            override fun onResult(capture: CapturedImage) {
                val rawBmp = BitmapFactory.decodeByteArray(
                    capture.jpegBytes,
                    0,
                    capture.jpegBytes.size
                )
                // The decoded JPEG is turned by the capture's rotationDegrees, so a value of 90
                // yields a bitmap rotated 90 degrees.
                val bmp = rawBmp.rotate(capture.rotationDegrees.toFloat(), true)
                var croppedBorder = parentAFragment.mapBitmapRect(bmp)
                // When mapBitmapRect returns null, nothing is stored and the view model callback
                // is not fired.
                if (croppedBorder != null) {
                    BrisatraData.ScanState.pending = UnprocessedScan(bmp, side, croppedBorder)
                    // The callback is posted to the UI thread; with no activity it is skipped even
                    // though pending has already been set.
                    activity?.runOnUiThread { viewModel.callback?.invoke() }
                }
            }

            // Retake pauses, stops drawing the MRZ box, then restarts scanning and processing.
            override fun onRetake() {
                parentAFragment.pause()
                parentAFragment.setDrawMrz(false)
                parentAFragment.startScan()
                postStartProcessing()
            }
        })
    }
}
