/*
 * Lists document types and passes the user's choice to the parent DocumentFragment. Each resume
 * shows the parent's progress bar and takes the code from the parent's selected item, or else from
 * the current capture. It then requests models for that code unless the code is blank or the
 * no-internet dialog was shown. A click on the localized other-document entry runs the retained
 * callback. Any other click may set the parent's documentType and then runs the clear callback.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.services.BrisatraIdModelsService
import com.brisatra.core.utils.InternetHelper

class DocumentTypeFragment : BaseChildFragment() {

    var binding: ListLayoutBinding? = null
    val validators: ValidationChain = BrisatraData.App.config.allValidators
    lateinit var viewModel: DocumentTypeViewModel
    var documentAdapter: FilterableListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_e3_2, container, false)
        val recyclerView: RecyclerView? = ViewBindings.findChildViewById<RecyclerView>(view, R.id.documents_list)

        if (recyclerView != null) {
            binding = ListLayoutBinding(
                view as LinearLayout, recyclerView
            )
            return view
        }
        
        val missingIdName = view.resources.getResourceName(R.id.documents_list)
        throw NullPointerException("Missing required view with ID: $missingIdName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(context?.getString(R.string.SCREEN_E_NAV_TITLE_DOC_TYPE))

        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[DocumentTypeViewModel::class.java]

        binding?.recyclerView?.layoutManager = LinearLayoutManager(context) // Specify a linear Layout Manager
    }

    override fun onResume() {
        super.onResume()

        // The progress bar is shown before any check, and no path in this method hides it.
        parentEFragment.binding?.progressBar?.visibility = View.VISIBLE
        // Requires the parent to be a DocumentFragment; any other parent makes this cast throw.
        var code: String? = (parentFragment as DocumentFragment).selectedItem?.code

        // Only a null selected code falls back to the capture, so a blank selected code is kept
        // and stops at the check below.
        if (code == null) {
            code = BrisatraData.CaptureState.capture?.code
        }

        if (code.isNullOrBlank()) {
            parentEFragment.handleMissingDocumentCode()
            return
        }

        // Returns without fetching when the helper returns true.
        if (InternetHelper.showNoInternetDialogWhenNeeded(context, this)) return

        // Each request carries one code, and the results arrive through a DocumentLoadCallback
        // that holds this fragment.
        BrisatraIdModelsService.fetchDocumentModels(null, listOf(code), DocumentLoadCallback(this))
    }

    override fun onItemClick(any: Any) {
        // This matches only a String equal to the text in the current locale, and with no context
        // the comparison is false.
        if (any == context?.getString(R.string.OTHER_DOCUMENT)) {
            viewModel.retainedCallback?.invoke()
        } else {
            if (any is String) {
                (parentFragment as DocumentFragment).documentType = DocumentType.fromCode(any)
            } else if (any is Document) {
                (parentFragment as DocumentFragment).documentType = DocumentType.fromCode(any.type)
            } else if (any is DocumentType) {
                (parentFragment as DocumentFragment).documentType = any
            }
            // The clear callback runs even when the item matched none of the three types and
            // nothing was set.
            viewModel.clearCallback?.invoke()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        var activeCount = 0
    }

}
