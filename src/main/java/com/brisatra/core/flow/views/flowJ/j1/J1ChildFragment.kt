/*
 * Shows a document-type screen with one confirm button. Tapping it writes the parent
 * DocumentCaptureHandler's chosen config into the shared BrisatraData scan and capture state. It
 * then signals the next step through ToggleActions callbacks, which are chosen by app config. When
 * the view is created with no identified model yet, a passport or ID-card config is preset from
 * MRZ data.
 */
package com.brisatra.core.flow.views.flowJ.j1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.brisatra.screens.DocumentCaptureHandler
import app.brisatra.screens.DocumentConfigs
import app.brisatra.screens.PositiveButtonBinding
import app.brisatra.screens.ToggleActions
import app.brisatra.screens.TypedBase
import app.brisatra.screens.ViewModelFactories
import app.brisatra.screens.countSides
import app.brisatra.screens.getSide
import app.brisatra.screens.toDocumentResult
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.internal.Side
import com.brisatra.core.pub.Brisatra
import kotlinx.coroutines.launch

class J1ChildFragment : TypedBase() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    var binding: PositiveButtonBinding? = null
    lateinit var viewModel: ToggleActions

    companion object {
        fun handleDocumentSelection(documentSelection: DocumentCaptureHandler, j1Fragment: J1ChildFragment, v: View?) {
            val currentConfig = documentSelection.config

            // A null config means nothing is selected, so onClear resets the selection instead.
            if (currentConfig != null) {
                BrisatraData.CaptureState.side = currentConfig.getSide()
                BrisatraData.ScanState.document = currentConfig

                val pending = BrisatraData.ScanState.pending

                // Only a pending recognition is re-pointed at the new config; setting idModel also
                // keeps onViewCreated's defaults from overwriting it.
                pending?.recognition?.let { recognition ->
                    recognition.document = currentConfig
                    BrisatraData.ScanState.state.idModel = currentConfig.toDocumentResult()
                }

                // Marks single-sided documents: one side gives true and two give false.
                BrisatraData.ScanState.flagged = BrisatraData.ScanState.document?.countSides() == 1

                if (BrisatraData.App.config.requireNfcWhenAvailable)
                    j1Fragment.viewModel.onStateChange?.invoke(true)
                else {
                    // Without a cropped-image requirement, templates are fetched first and the
                    // result picks the next step. With that requirement, onToggle fires at once.
                    if (!BrisatraData.App.config.requireCroppedImage) {
                        val maskingTemplates: ArrayList<Any> = ArrayList()

                        // invokeOnCompletion calls the callback after the coroutine ends, with
                        // null on success or the failure cause, so the callback reads the list
                        // only after filling has stopped.
                        j1Fragment.viewModel.viewModelScope
                            .launch { loadMaskingTemplates(maskingTemplates) }
                            .invokeOnCompletion(CroppingCheckCallback(maskingTemplates, j1Fragment.viewModel, currentConfig))
                    } else
                        j1Fragment.viewModel.onToggle?.invoke(currentConfig.countSides() == 1)
                }
            } else {
                j1Fragment.viewModel.onClear?.invoke()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_j1, container, false)
        var missingId = R.id.button_select_model
        // missingId always holds the ID being looked up, so the exception names whichever required
        // child was absent.
        val button = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, missingId)
        if (button != null) {
            val layout = view as ConstraintLayout
            missingId = R.id.textView4
            if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                this.binding = PositiveButtonBinding(layout, button)
                return layout
            }
        }

        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(R.string.SCREEN_J_NAV_TITLE)

        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(ToggleActions::class.java)

        // The parent fragment must implement DocumentCaptureHandler, or this cast throws.
        val documentSelection = parentFragment as DocumentCaptureHandler

        binding?.button?.setOnClickListener {
            handleDocumentSelection(documentSelection, this, it)
        }

        if (BrisatraData.ScanState.state.idModel == null) {
            val mrz = BrisatraData.ScanState.state.mrzData

            // MRZ type "P" gets the passport config with side FRONT and flagged true. Anything
            // else, including no MRZ, gets the ID-card config and leaves flagged unchanged.
            if (mrz?.documentType == "P") {
                BrisatraData.CaptureState.side = Side.FRONT

                BrisatraData.ScanState.flagged = true

                val passportSizeConfig = DocumentConfigs.passportSizeConfig

                BrisatraData.ScanState.document = passportSizeConfig
            } else {
                val idCardSizeConfig = DocumentConfigs.idCardSizeConfig
                BrisatraData.ScanState.document = idCardSizeConfig
                BrisatraData.CaptureState.side = idCardSizeConfig.getSide()
            }
        }

        // Retry clears the selection only when the manual flow is enabled and otherwise does
        // nothing.
        documentSelection.setOnRetry { if (BrisatraData.App.config.enableManualFlow) {
            Brisatra.logger?.log("J1 List has been initialized")
            viewModel.onClear?.invoke() } }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }
}
