/*
 * Shows a scan instruction screen: a video, a title, a header and a continue button, plus body
 * text with a sample MRZ block set off in bold and the OCR-B font. onCreateView sets
 * screenViewModel and then lets the base class build the view. onViewCreated binds the screen
 * arguments first, then writes the styled text into contentText.
 */
package app.brisatra.screens

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments

class MrzScanInstructionFragment : InstructionMediaFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenViewModel =
            ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(AbstractStateViewModel::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are the nav title, the header, the video resource, null and a continue
        // label.
        bindArguments(
            InstructionScreenArguments.Custom(
                context?.getString(R.string.SCREEN_A_NAV_TITLE),
                context?.getString(R.string.SCREEN_O2_HEADER),
                R.raw.mrz_scan_instruction_video,
                null,
                context?.getString(R.string.BTN_CONTINUE)
            )
        )

        // Runs only when the binding and its contentText view exist.
        binding?.contentText?.let { bodyText ->
            val sampleMRZString =
                "${context?.getString(R.string.SCREEN_O2_INSTRUCTION_LABEL)} \n\n" +
                        "${context?.getString(R.string.mrz_td1_example)} \n\n " +
                        "${context?.getString(R.string.SCREEN_O2_O5_SCAN_INSTRUCTIONS)}"

            val span = SpannableString(sampleMRZString)

            // The styled range starts right after the label and its " \n\n", and it covers the
            // example and its own " \n\n". For instance, a 10-character label and a 30-character
            // example give a range from 13 to 46.
            val happyMRZString =
                "${context?.getString(R.string.mrz_td1_example)} \n\n"
            val resourceString = "${context?.getString(R.string.SCREEN_O2_INSTRUCTION_LABEL)} \n\n"

            span.setSpan(
                StyleSpan(Typeface.BOLD),
                resourceString.length,
                resourceString.length + happyMRZString.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // The OCR-B face is added only when the flow controller has an activity and the font
            // loads; otherwise the example stays bold in the default face.
            ViewModelFactories.getViewModelFactory().flowController.activity?.let {
                val font = ResourcesCompat.getFont(it, R.font.ocrb)
                font?.let { ocrB ->
                    span.setSpan(
                        TypefaceSpan(ocrB),
                        resourceString.length,
                        resourceString.length + happyMRZString.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
            }

            bodyText.text = span
        }
    }
}
