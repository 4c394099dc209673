/*
 * Inflates a layout, checks that it holds the child container, and sets the activity title once
 * the view exists.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.flow.views.BrisatraParentFragment

/**
 * Parent fragment that hosts its child screens in the fragmentMoContainer layout.
 */
class ScanContainerFragment : BrisatraParentFragment() {

    override val containerId = R.id.fragmentMoContainer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // If the container child is missing, the fragment fails with a NullPointerException naming
        // that resource; the root must also be a LinearLayout or the cast throws.
        val view = inflater.inflate(R.layout.fragment_base_mo, container, false)
        val fragmentMoContainer = R.id.fragmentMoContainer
        if (ViewBindings.findChildViewById<LinearLayout>(view, fragmentMoContainer) != null) {
            return view as LinearLayout
        }
        val resourceName = view.resources.getResourceName(fragmentMoContainer)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = context?.getString(R.string.SCREEN_A_NAV_TITLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
