/*
 * Inflates the H layout, confirms that it contains the child container, and reports that
 * container's id to the parent class through containerId.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewbinding.ViewBindings

import com.brisatra.core.R
import com.brisatra.core.flow.views.BrisatraParentFragment

class ScreenHFragment : BrisatraParentFragment() {

    override val containerId: Int get() = R.id.fragmentHContainer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_base_h, container, false)
        // This is only a presence check: the result is discarded, and a missing view throws
        // NullPointerException with the resource name.
        ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.fragmentHContainer) ?: run {
            throw NullPointerException("Missing required view with ID: " +
                    rootView.resources.getResourceName(R.id.fragmentHContainer))
        }

        // Throws ClassCastException unless the layout root is a FrameLayout.
        return rootView as FrameLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
