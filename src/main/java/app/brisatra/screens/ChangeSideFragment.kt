/*
 * Shows a two-button step after a capture. The back button only invokes the view model's
 * firstCallback. Confirm copies the pending bitmap into the scan state slot for the current
 * capture side, clears the pending data, then invokes secondCallback. The binding is built in
 * onCreateView and cleared in onDestroyView, and the listeners set in onViewCreated reach the
 * buttons through it.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.internal.Side

class ChangeSideFragment : PrimaryRuleBase() {

    var binding: DualButtonBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_g2, container, false)
        // missingId holds the last id looked up, so the exception names change_button if the first
        // lookup fails and done_button if the second does.
        var missingId = R.id.change_button
        val changeButton = ViewBindings.findChildViewById<BrisatraButton>(view, missingId)
        if (changeButton != null) {
            missingId = R.id.done_button
            val doneButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, missingId)
            if (doneButton != null) {
                val root = view as LinearLayout
                binding = DualButtonBinding(root, changeButton, doneButton)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both callbacks are read when the button is clicked, and ?.invoke() makes a click do
        // nothing while its callback is null.
        val viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[CallbackViewModel::class.java]

        binding?.secondaryButton?.setOnClickListener { onBackClick(viewModel, it) }
        binding?.primaryButton?.setOnClickListener { onConfirmClick(viewModel, it) }
    }

    fun onBackClick(viewModel: CallbackViewModel, view: View?) {
        viewModel.firstCallback?.invoke()
    }

    fun onConfirmClick(viewModel: CallbackViewModel, view: View?) {
        val bitmap = BrisatraData.PendingImages.bitmap
        val state = BrisatraData.CaptureState.side
        // Stores the pending capture as the image of the current side
        when (state) {
            // Any side other than BACK, including MRZ_SIDE, UNKNOWN or null, stores into
            // frontImage.
            Side.FRONT -> BrisatraData.ScanState.state.frontImage = bitmap
            Side.BACK -> BrisatraData.ScanState.state.backImage = bitmap
            else -> BrisatraData.ScanState.state.frontImage = bitmap
        }
        // The pending bitmap and frames are cleared after the copy and before secondCallback runs,
        // so the next step sees no pending capture.
        BrisatraData.PendingImages.bitmap = null
        BrisatraData.PendingImages.frames = null
        viewModel.secondCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the button references once the view is gone, while the
        // fragment itself may live on.
        binding = null
    }
}
