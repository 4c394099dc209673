/*
 * Instruction screen with a header, optional instruction text, an optional raw-resource video and
 * positive and negative buttons. bindArguments copies custom screen arguments into fields.
 * onCreateView builds the view binding. bindContent pushes those fields into the views after the
 * view is created and again on every resume, so fields set in between are shown. Button clicks
 * forward to the inherited screenViewModel, and the binding is dropped when the view is destroyed.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RawRes
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments
import com.brisatra.core.pub.instructionScreens.InstructionScreenId

open class InstructionMediaFragment : InstructionVideoFragment() {
    var header: String? = null
    var instruction: String? = null
    /**
     * When null, bindContent hides the video view instead of playing anything.
     */
    @RawRes
    var mediaResource: Int? = null

    var binding: VideoInstructionBinding? = null
    /**
     * The continue label goes into bodyText, which bindButtons uses as the positive button text;
     * the negative label goes into actionText.
     */
    fun bindArguments(args: InstructionScreenArguments.Custom) {
        titleText = args.title
        header = args.header
        mediaResource = args.mediaResource
        instruction = args.instruction
        bodyText = args.continueButtonLabel
        actionText = args.negativeButtonLabel
    }
    /**
     * Rebinding here refreshes the views on each resume, not only when they are first created.
     */
    final override fun onResume() {
        super.onResume()
        bindContent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_custom_media, container, false)

        val titleTextR = ViewBindings.findChildViewById<TextView>(root, R.id.header_text)
        val bodyTextR = ViewBindings.findChildViewById<TextView>(root, R.id.instruction_text)
        val cancelButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(root, R.id.negative_button)
        val confirmButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(root, R.id.positive_button)
        val videoView = ViewBindings.findChildViewById<VideoView>(root, R.id.video_view)

        // A missing view fails fast with a NullPointerException that names the first absent ID by
        // its resource name.
        if (titleTextR == null ||
            bodyTextR == null ||
            cancelButton == null ||
            confirmButton == null ||
            videoView == null
        ) {
            // Report the first view that could not be found
            val missingViewId = when {
                titleTextR == null -> R.id.header_text
                bodyTextR == null -> R.id.instruction_text
                cancelButton == null -> R.id.negative_button
                confirmButton == null -> R.id.positive_button
                else -> R.id.video_view
            }
            val missingId = root.resources.getResourceName(missingViewId)

            throw NullPointerException("Missing required view with ID: $missingId")
        }

        // The layout root must be a FrameLayout, or this cast throws ClassCastException.
        binding = VideoInstructionBinding(
            /* root = */ root as FrameLayout,
            /* contentText = */ bodyTextR,
            /* titleText = */ titleTextR,
            /* buttonNegative = */ cancelButton,
            /* buttonPositive = */ confirmButton,
            /* mediaVideo = */ videoView
        )

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
    }


    final override fun onDestroyView() {
        super.onDestroyView()
        // Once null, every binding?. call in the other methods becomes a no-op until the view is
        // created again.
        binding = null
    }

    fun bindContent() {
        // A null title clears the activity title to String.EMPTY rather than leaving the previous
        // one.
        activity?.setTitle(titleText ?: String.EMPTY)
        binding?.titleText?.text = header ?: String.EMPTY
        // A null instruction leaves the text view as inflated, whereas a null header is replaced
        // with String.EMPTY.
        instruction?.let { binding?.contentText?.text = it }
        bindButtons()
        updateNegativeButton()
        if (mediaResource == null) {
            binding?.mediaVideo?.visibility = View.GONE
        } else {
            // setVideoResource is inherited from InstructionVideoFragment.
            mediaResource?.let { setVideoResource(it) }
        }
    }

    private fun onPositiveClick(view: View) {
        screenViewModel?.onPositiveAction()
    }

    fun bindButtons() {

        binding?.buttonPositive?.text = bodyText
        binding?.buttonPositive?.setOnClickListener(::onPositiveClick)
    }

    private fun onNegativeClick(view: View) {
        screenViewModel?.onNegativeAction()
    }

    fun updateNegativeButton() {
        // The MRZ scan flow check comes first, so that screen never shows the negative button even
        // when a label is set.
        when {
            instructionScreenId == InstructionScreenId.MrzScanFlowInstruction -> {
                binding?.buttonNegative?.visibility = View.GONE
            }

            // Any other screen shows the button, wires its click and sets its text only when a
            // label exists; a null or empty label hides it.
            !actionText.isNullOrEmpty() -> {
                binding?.buttonNegative?.visibility = View.VISIBLE
                binding?.buttonNegative?.setOnClickListener(::onNegativeClick)
                binding?.buttonNegative?.text = actionText
            }

            else -> {
                binding?.buttonNegative?.visibility = View.GONE
            }
        }
    }
}
