/*
 * Shows a confirm/cancel screen over the parent's image container: it inflates a layout, checks
 * three required child views and keeps two of the buttons in a binding. Once the view exists it
 * turns cropping off on the parent's image container, runs autoCropDocument and sets a fully
 * transparent blocking paint. It then hands the two button taps to the shared view model's primary
 * and secondary callbacks. The binding is dropped in onDestroyView.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.flowC.AbstractCChildFragment
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton

internal class AutoCropFragment : AbstractCChildFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the safe calls in
     * bindClickListeners do nothing outside that window.
     */
    private var binding: DialogButtonsBinding? = null

    private lateinit var viewModel: DualActionViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_c3, container, false)
        // missingId always holds the id being looked up, so the exception below names the first
        // required view that was not found.
        var missingId = R.id.c_finish_button
        val confirmButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, missingId)
        if (confirmButton != null) {
            missingId = R.id.c_negative_button
            val cancelButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(view, missingId)
            if (cancelButton != null) {
                val root = view as ConstraintLayout
                missingId = R.id.textView2
                // textView2 is only checked for presence and is not stored in the binding.
                if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                    binding = DialogButtonsBinding(root, confirmButton, cancelButton)
                    return root
                }
            }
        }
        // Reached when any of the three lookups returns null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(
            DualActionViewModel::class.java)

        // Skipped entirely if the parent's binding or image container is null.
        parentCFragment.binding?.imageContainer?.apply {
            croppingEnabled = false
            setBorderPainter(255)
            invalidate()
        }

        autoCropDocument()

        context?.let {
            // An alpha of 0.0 gives setAlpha((255 * 0.0).toInt()) = 0, a fully transparent fill.
            parentCFragment.binding?.imageContainer?.blockingTemplatePaint = BlockingPaints.createBlockingPaint(
                it, 0.0)
        }

        bindClickListeners()

        // The background painter is reset to 0 once the crop and listeners are set up.
        parentCFragment.binding?.imageContainer?.apply {
            setBackgroundPainter(0)
        }

    }

    private fun bindClickListeners() {
        binding?.positiveButton?.setOnClickListener {
            onCropClicked()
        }

        binding?.negativeButton?.setOnClickListener {
            onRetakeClicked()
        }
    }

    private fun onCropClicked() {
        // When cropping is disabled in the config, the captured image is submitted before the
        // primary callback runs. Otherwise only the callback runs.
        if (!BrisatraData.App.config.enableCropping) {
            submitCapturedImage()
        }

        viewModel.onPrimary?.invoke()
    }

    private fun onRetakeClicked() {
        viewModel.onSecondary?.invoke()
    }

    override fun onPause() {
        super.onPause()
        // Stops the inherited animator each time the fragment pauses.
        super.animator.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views so the binding does not outlive the fragment's view.
        binding = null
    }
}
