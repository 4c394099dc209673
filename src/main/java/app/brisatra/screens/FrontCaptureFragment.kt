/*
 * Front-side capture screen built on SideCaptureFragment. It inflates its own layout, checks that
 * its two required child views are present, gets a BoolCallbackEvent view model once the view
 * exists, and on capture reports through that model's callback whether the document has a single
 * side. The view model is only set in onViewCreated, so onDocumentCaptured must run after the view
 * is created.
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
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton
import com.brisatra.core.internal.Side

/**
 *
 * [FrontCaptureFragment] fragment.
 *
 * Used to capture front side of the document.
 *
 */
public class FrontCaptureFragment : SideCaptureFragment() {
    private lateinit var viewModel : BoolCallbackEvent

    override val side: Side
        get() = Side.FRONT

    /**
     * Reports true only when countSides() returns exactly 1; zero, two or more sides all report
     * false. A null callback means nothing is reported, and an unset lateinit viewModel makes this
     * throw.
     */
    override fun onDocumentCaptured() {
        val nZones = document.countSides()

        if(nZones == 1){
            viewModel.callback?.invoke(true)
        }else{
            viewModel.callback?.invoke(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_a11, container, false)
        // Both child views are required; the id of the first missing one is reported.
        var missingId = R.id.capture_button
        if (ViewBindings.findChildViewById<BrisatraCameraShutterButton>(view, missingId) != null) {
            missingId = R.id.help_picture_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                // The cast requires the layout root to be a ConstraintLayout; any other root type
                // throws ClassCastException.
                return view as ConstraintLayout
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModelFactory = ViewModelFactories.getViewModelFactory()
        // Scoped to this fragment as owner, so the model follows the fragment's lifetime rather
        // than its view's.
        viewModel = ViewModelProvider(this, viewModelFactory).get(BoolCallbackEvent::class.java)
    }

    override fun onResume() {
        super.onResume()
        parentAFragment.fadeBackground(fadeColor, 2000, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
