/*
 * Shows the instruction screen for the document picker using the shared instruction-media layout.
 * onCreateView gets a DefaultActionViewModel from the shared factory before the base class builds
 * its view. onViewCreated then fills in the title, instructions and continue button text.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments

class DocumentPickerInstructionFragment : InstructionMediaFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val factories = ViewModelFactories.getViewModelFactory()

        // Assigned before super.onCreateView runs, so the view model is already set when the base
        // class creates its view.
        screenViewModel = ViewModelProvider(this, factories).get(DefaultActionViewModel::class.java)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The navigation title string fills both of the first two slots and the third slot is
        // null. If the fragment has no context, every text passed here is null.
        bindArguments(
            args = InstructionScreenArguments.Custom(
                context?.getString(R.string.SCREEN_J_NAV_TITLE),
                context?.getString(R.string.SCREEN_J_NAV_TITLE),
                null,
                context?.getString(R.string.SCREEN_J_INSTR_INSTRUCTIONS),
                context?.getString(R.string.BTN_CONTINUE),

            )
        )
    }

}
