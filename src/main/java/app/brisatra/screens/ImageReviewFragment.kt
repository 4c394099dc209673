/*
 * Shows a review screen whose single button hands the captured image onward. On view creation it
 * gets a ClearableCallbackViewModel and keeps the parent fragment if that parent is a
 * BitmapSource. It then pushes the front or back scanned image into that parent, depending on the
 * current capture side. On next, it copies the parent's bitmap and frames into
 * BrisatraData.PendingImages and then invokes the view model's clear callback. The binding exists
 * only between onCreateView and onDestroyView.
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
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.internal.Side

internal class ImageReviewFragment : ViewModelKeyedBase() {
    private var binding: ActionBarBinding? = null
    private lateinit var viewModel: ClearableCallbackViewModel
    private var manualMaskingParent: BitmapSource? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_f1, container, false)
        // The next button is required by the layout
        val nextButtonId = R.id.next_button
        // Fails at once with the resource name if the layout lacks this button, instead of failing
        // on a later null access.
        val nextButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, nextButtonId)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(nextButtonId))
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val root = view as LinearLayout
        binding = ActionBarBinding(root, nextButton)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(
            this,
            ViewModelFactories.getViewModelFactory()
        )[ClearableCallbackViewModel::class.java]

        // If the parent is not a BitmapSource, manualMaskingParent stays null. Every later write
        // to its bitmap is then skipped, and reads give null.
        parentFragment.let {
            if (it is BitmapSource)
                manualMaskingParent = it
        }

        // If there is no image for the current side, the parent's existing bitmap is left
        // unchanged.
        if (BrisatraData.CaptureState.side == Side.FRONT)
            BrisatraData.ScanState.state.frontImage?.let {
                manualMaskingParent?.bitmap = it
            }
        else {
            BrisatraData.ScanState.state.backImage?.let {
                manualMaskingParent?.bitmap = it
            }
        }

        binding?.actionButton?.setOnClickListener { onNextClicked(it) }
    }

    private fun onNextClicked(@Suppress("UNUSED_PARAMETER") senderView: View) {
        // Reads back from the parent, so any changes the parent made after onViewCreated are what
        // get stored.
        BrisatraData.PendingImages.bitmap = manualMaskingParent?.bitmap
        BrisatraData.PendingImages.frames = manualMaskingParent?.frames

        // Runs after PendingImages is set, so the callback sees the new values. If no callback is
        // set, nothing happens.
        viewModel.clearCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references so the destroyed view is not retained.
        binding = null
    }
}
