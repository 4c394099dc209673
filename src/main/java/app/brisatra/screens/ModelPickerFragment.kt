/*
 * Lets the user pick a document model of the parent's current document type, then routes to the
 * next screen based on the picked model's MRZ layout. onViewCreated filters the parent's documents
 * by type and MRZ fields, runs each through the configured validator and keeps those with a front
 * sample. It fills the recycler view with them and preselects the first. onItemClick writes a
 * choice into both the parent fragment and the shared scan state, and onNextClicked reads it back
 * and calls one view-model callback. The help menu is shown and handled only while
 * InstructionScreenActions reports the picker as visible.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.flow.views.uiComponents.documentPicker.DocumentPickerRecyclerView
import com.brisatra.core.pub.validators.BaseDocumentValidatorInterface
import com.brisatra.core.pub.validators.BaseMrzValidatorInterface

class ModelPickerFragment : BaseChildFragment() {

    /**
     * Defaults to the first shown model. If it is null, onNextClicked takes the no-model branch.
     */
    internal var pickedDocument: Document? = null
    internal var selectedType: Int = 0

    private var binding: HeaderButtonBinding? = null

    private lateinit var viewModel: InstructionScreenActions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_e3, container, false)
        // missingId tracks the current top-level lookup for the final exception. The nested
        // recycler view lookup throws its own exception instead.
        var missingId = R.id.document_picker
        val documentPicker = ViewBindings.findChildViewById<View>(view, missingId)
        if (documentPicker != null) {
            val recyclerView = ViewBindings.findChildViewById<DocumentPickerRecyclerView>(
                documentPicker, R.id.recycler_view)
                ?: throw NullPointerException("Missing required view with ID: "
                    + documentPicker.resources.getResourceName(R.id.recycler_view))
            val subHeader = DocumentPickerBinding(documentPicker as LinearLayout, recyclerView)
            missingId = R.id.finish_model_selection_button
            val confirmButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, missingId)
            if (confirmButton != null) {
                val root = view as LinearLayoutCompat
                binding = HeaderButtonBinding(root, subHeader, confirmButton)
                return root
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        activity?.title = context?.getString(R.string.SCREEN_E_NAV_TITLE_DOC_TYPE)
        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())
            .get(InstructionScreenActions::class.java)

        val documents = parentEFragment.documents

        // With no documents the screen backs out at once, so no list is bound and the confirm
        // button gets no listener.
        if (documents.isNullOrEmpty()) {
            parentEFragment.backPressed()

            return
        }

        val matchingDocuments = documents.filter { document ->
            val docType = document.type
            val mrzStart = document.mrzStart

            // A document is kept when its type code maps to the parent's type and it either has no
            // mrzType or has a non-empty mrzStart. For example, a document with an mrzType and an
            // empty mrzStart is dropped.
            DocumentType.fromCode(docType) == parentEFragment.documentType && (document.mrzType == null || !mrzStart.isNullOrEmpty())
        }

        // Keep only the documents accepted by the configured validators
        val validatedDocuments = if (matchingDocuments.isEmpty()) {
            emptyList()
        } else {
            // One validator instance serves every document. Its document and mrzData are
            // overwritten on each pass, so each validate() call sees only the current document and
            // the scan state's MRZ data.
            val validator = BrisatraData.App.config.allValidators
            val anyValidator: Any = validator
            val accepted = ArrayList<Document>()
            for (document in matchingDocuments) {
                val documentResult = document.toDocumentResult()
                val mrzData = BrisatraData.ScanState.state.mrzData
                // The fields are set through the interface casts when the validator implements
                // those interfaces, and then again through the validator's own type.
                if (anyValidator is BaseDocumentValidatorInterface) {
                    anyValidator.document = documentResult
                }
                if (anyValidator is BaseMrzValidatorInterface) {
                    anyValidator.mrzData = mrzData
                }
                validator.document = documentResult
                validator.mrzData = mrzData
                if (validator.validate()) {
                    accepted.add(document)
                }
            }
            accepted.toList()
        }

        // Only documents with a non-empty front sample are listed.
        val models = validatedDocuments.filter { document ->
            !document.sampleFront.isNullOrEmpty()
        }
        pickedDocument = models.firstOrNull()

        binding?.subHeader?.recyclerView?.run {
            selectionListener = ItemSelectedListener(this@ModelPickerFragment, models)
            adapter = DocumentListAdapter(context, models)
        }

        // Searches the unfiltered list by type alone, ignoring the MRZ and validator checks. It
        // throws NoSuchElementException if no document has that type, and its result may differ
        // from pickedDocument until onItemClick runs.
        val pickedDocumentModel = documents.first { document ->
            val docType = document.type
            DocumentType.fromCode(docType) == parentEFragment.documentType
        }

        parentEFragment.currentDocument = pickedDocumentModel

        binding?.confirmButton?.setOnClickListener {
            onNextClicked()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (InstructionScreenActions.isDocumentPickerVisible()) {
            // The menu is cleared first, so only help_menu's items are shown.
            menu.clear()
            inflater.inflate(R.menu.help_menu, menu)
        }

        // Always call super.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (InstructionScreenActions.isDocumentPickerVisible()) {
            if (item.itemId == R.id.help) {

                if (InstructionScreenActions.isDocumentPickerVisible()) {
                    viewModel.onHelp?.invoke()
                }
                // The help item is consumed here even if the callback is null.
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onNextClicked() {

        if (pickedDocument != null) {
            // onItemClick stores the picked document in the parent fragment, so the
            // currentDocument read below is that document.
            onItemClick(pickedDocument!!)

            val document = parentEFragment.currentDocument
            BrisatraData.ScanState.document = document

            // The next screen depends on the MRZ zones of the picked document
            val hasMrz = document.findMrzZone() != null
            val mrzZoneCount =
                document.countSides()

            // MRZ on one side or on two sides goes to A7; no MRZ but two sides, or any other model,
            // goes to A11.
            when {
                // Any combination not matched by the first three branches falls to onOtherModel.
                // For example, an MRZ with a count of 3, or no MRZ with a count of 1.
                hasMrz && mrzZoneCount == 1 -> viewModel.onOneSidedMrzModel?.invoke()
                hasMrz && mrzZoneCount == 2 -> viewModel.onTwoSidedMrzModel?.invoke()
                !hasMrz && mrzZoneCount == 2 -> viewModel.onTwoSidedModelWithoutMrz?.invoke()

                else -> viewModel.onOtherModel?.invoke()
            }
        } else {
            // Clears both scan-state fields so no earlier choice carries into the next screen.
            BrisatraData.ScanState.document = null
            BrisatraData.ScanState.state.idModel = null
            viewModel.onNoModelPicked?.invoke()
        }
    }

    override fun onItemClick(any: Any) {

        // Anything that is not a Document is ignored, leaving the current choice unchanged.
        if (any !is Document) {
            return
        }

        parentEFragment.currentDocument = any


        BrisatraData.ScanState.document = any
        // Stores the converted result alongside the raw document for later screens.
        BrisatraData.ScanState.state.idModel = any.toDocumentResult()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views held by the binding when the fragment's view is destroyed.
        binding = null
    }


}
