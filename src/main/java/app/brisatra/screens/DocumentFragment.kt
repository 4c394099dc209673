/*
 * Hosts child screens inside a loading-spinner layout and keeps the country and document choices
 * made during the flow. onCreateView checks that both the spinner and the container exist before
 * it builds the binding, and containerId points child fragments at that container. Going back,
 * either directly or after a missing country code, clears the scan state's document before the
 * parent handles navigation.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBindings
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.BrisatraParentFragment

class DocumentFragment : BrisatraParentFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    var binding: ProgressBinding? = null

    var documentType: DocumentType? = null
    var selectedItem: Country? = null
    val documents: ArrayList<Document> = arrayListOf()
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var currentDocument: Document

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_base_e, container, false)
        // Both the spinner and the container must exist in the inflated layout
        var missingId = R.id.e_loading_spinner
        val loadingSpinner = ViewBindings.findChildViewById<ProgressBar>(view, missingId)
        if (loadingSpinner != null) {
            // Reassigned before the second lookup so the exception below names whichever view was
            // not found.
            missingId = R.id.fragmentEContainer
            if (ViewBindings.findChildViewById<FrameLayout>(view, missingId) != null) {
                // The root of the inflated layout itself must be a FrameLayout, or this cast
                // throws ClassCastException.
                val sc = view as FrameLayout
                binding = ProgressBinding(sc, loadingSpinner)

                return sc
            }
        }
        // Reached when either lookup fails, and missingId still holds the ID that failed.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Child fragments are placed in the same container that onCreateView checked for.
     */
    override val containerId get() = R.id.fragmentEContainer

    /**
     * Without a country code no document types can be loaded: the spinner stops and the screen
     * goes back, as on a failed load.
     */
    fun handleMissingDocumentCode() {
        binding?.progressBar?.visibility = View.GONE
        backPressed()
    }

    override fun backPressed(): Boolean {
        // Cleared before the parent navigates, so the next screen finds no document chosen.
        BrisatraData.ScanState.document = null
        return super.backPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

}
