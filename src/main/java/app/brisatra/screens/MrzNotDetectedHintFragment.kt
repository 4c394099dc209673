/*
 * Instruction screen that plays a document scan fallback video. It builds the base screen with the
 * capture view model, then fills it with a title, a header, the video, an instruction text and two
 * button strings. The view model must be set before the base class creates its view, and the
 * arguments are bound only once that view exists.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments

class MrzNotDetectedHintFragment : InstructionMediaFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // screenViewModel is assigned before super.onCreateView runs, so view creation in the base
    // class uses this capture view model.
    screenViewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[AbstractCaptureViewModel::class.java]
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The instruction text joins two strings with a blank line between them. The last two
    // arguments are the continue and unable-to-scan button strings.
    bindArguments(
      InstructionScreenArguments.Custom(
        context?.getString(R.string.SCREEN_A_NAV_TITLE),
        context?.getString(R.string.SCREEN_O2_HEADER),
        R.raw.document_scan_fallback_instruction_video,
        context?.getString(R.string.SCREEN_O5_INSTRUCTION_LABEL) + " \n\n " + context?.getString(R.string.SCREEN_O2_O5_SCAN_INSTRUCTIONS),
        context?.getString(R.string.BTN_CONTINUE),
        context?.getString(R.string.BTN_UNABLE_TO_SCAN),
      )
    )
  }
}
