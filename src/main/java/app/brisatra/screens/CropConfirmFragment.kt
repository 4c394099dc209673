/*
 * Shows a two-button confirmation inside a parent C fragment. onCreateView requires three child
 * views and builds the binding. onViewCreated gets a fragment-scoped CallbackPair, turns off
 * cropping on the parent's image container, sets the secondary label and wires the buttons. The
 * primary click submits the captured image and then runs the first callback, while the secondary
 * click only runs the second. The binding exists only between onCreateView and onDestroyView, so
 * every use of it goes through a null-safe call.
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
import com.brisatra.core.flow.views.flowC.BaseCFragment
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton

class CropConfirmFragment : AbstractCChildFragment() {

    var binding : PromptButtonsBinding? = null
    lateinit var viewModel  : CallbackPair

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_c4, container, false)
        // findChildViewById returns null rather than throwing, so the three lookups are checked
        // together below.
        val confirmButton: BrisatraPositiveButton? = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, R.id.c_finish_button)
        val cancelButton: BrisatraNegativeOutlineButton? = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(view, R.id.crop_needed_button)
        val textView: TextView? = ViewBindings.findChildViewById<TextView>(view, R.id.textView3)
        
        // The text view is required here even though it is not passed to the binding.
        if (confirmButton != null && cancelButton != null && textView != null) {
            binding = PromptButtonsBinding(
                view as ConstraintLayout, confirmButton, cancelButton
            )
            return view
        }
        
        // Only the first missing view in this order is reported, so when several are missing the
        // confirm button's ID wins.
        val missingId = when {
            confirmButton == null -> R.id.c_finish_button
            cancelButton == null -> R.id.crop_needed_button
            else -> R.id.textView3
        }
        val missingIdName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $missingIdName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This fragment owns the view model, so the same instance comes back after a configuration
        // change.
        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[CallbackPair::class.java]

        autoCropDocument()
        val screenFragment: BaseCFragment = parentCFragment
        // The whole block is skipped when the parent's binding is already null.
        screenFragment.binding?.imageContainer?.apply {
            croppingEnabled = false
            setBorderPainter(0xFF)
            invalidate()
        }
        // The label follows the app-wide cropping flag.
        binding?.exitButton?.text = if (BrisatraData.App.config.enableCropping) getString(R.string.BTN_ADJUST_FRAME) else getString(R.string.BTN_NO_RETRY)
        animateBlockingTemplate()
        setClickListeners()
        screenFragment.binding?.errorBanner?.hideBanner()
        screenFragment.binding?.imageContainer?.fadeInOverlay()
    }

    fun setClickListeners() {
        binding?.resumeButton?.setOnClickListener(::onPrimaryClick)
        binding?.exitButton?.setOnClickListener(::onSecondaryClick)
    }

    private fun onPrimaryClick(view: View) {
        // The image is submitted even when firstCallback is null.
        submitCapturedImage()
        viewModel.firstCallback?.invoke()
    }

    private fun onSecondaryClick(view: View) {
        viewModel.secondCallback?.invoke()
    }

    override fun onPause() {
        super.onPause()
        animator.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
