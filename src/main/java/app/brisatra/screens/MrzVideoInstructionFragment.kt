/*
 * Shows a video instruction screen with a title, a header and yes and no buttons. onCreateView
 * creates a BaseActionViewModel as screenViewModel before the base class builds the view.
 * onViewCreated then binds the screen arguments.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments

class MrzVideoInstructionFragment : InstructionMediaFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The model is scoped to this fragment.
        screenViewModel =
            ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(BaseActionViewModel::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This screen passes two button labels, yes then no, after the null fourth argument, where
        // the scan screen passes a single continue label.
        bindArguments(
            InstructionScreenArguments.Custom(
                context?.getString(R.string.SCREEN_A_NAV_TITLE),
                context?.getString(R.string.SCREEN_O1_HEADER),
                R.raw.illustration_of_mrz_video,
                null,
                context?.getString(R.string.BTN_YES),
                context?.getString(R.string.BTN_NO)
            )
        )
    }
}
