/*
 * Loads documents into the parent fragment's shared list and shows them as a sorted, de-duplicated
 * adapter. onSuccess keeps only the documents the fragment's validator accepts. It then calls
 * populateAdapter on the UI thread, but only while the fragment is visible and attached.
 * populateAdapter groups the list by type, orders it with DocumentTypeComparator, installs the
 * adapter and hides the parent's progress bar. onFailure instead sends the parent back.
 */
package app.brisatra.screens

import android.content.Context
import android.view.View
import com.brisatra.core.DocumentType
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.pub.result.MrzDataResult
import com.brisatra.core.pub.validators.BaseDocumentValidatorInterface
import com.brisatra.core.pub.validators.BaseMrzValidatorInterface

class DocumentLoadCallback(val fragment: DocumentTypeFragment) :
    ResultCallback<List<Document>> {
    override fun onSuccess(result: List<Document>) {
        // keep only the documents accepted by the validator
        fragment.parentEFragment.documents.clear()
        for (document in result) {
            if (isAccepted(fragment, document)) {
                fragment.parentEFragment.documents.add(document)
            }
        }

        val activity = fragment.activity
        // When the fragment is hidden or detached, the filtered list is still stored, but no
        // adapter is built.
        if (fragment.isVisible && fragment.userVisibleHint && activity != null) {
            activity.runOnUiThread { populateAdapter(fragment) }
        }
    }

    /**
     * Orders documents by their localized type name; a document without a type is looked up with
     * String.EMPTY.
     */
    internal class DocumentTypeComparator(private val context: Context) :
        java.util.Comparator<Document> {
        override fun compare(o1: Document, o2: Document): Int {
            val document1Name =
                DocumentType
                    .getLocalizedName(context, o1.type ?: String.EMPTY)
            val document2Name =
                DocumentType
                    .getLocalizedName(context, o2.type ?: String.EMPTY)
            return compareValues(document1Name, document2Name)
        }
    }

    override fun onFailure(e: Exception) {
        // Any load failure navigates back, on the UI thread (the service answers on a worker).
        fragment.activity?.runOnUiThread { fragment.parentEFragment.backPressed() }
    }

    /**
     * Passes the document to the fragment's validator and reports whether it is accepted.
     */
    private fun isAccepted(v: DocumentTypeFragment, document: Document): Boolean {
        val validator = v.validators
        val documentResult = document.toDocumentResult()
        // Always null, so MRZ data left on the shared validator by an earlier call is cleared
        // before validate.
        val mrzData: MrzDataResult? = null
        if (validator is BaseDocumentValidatorInterface) {
            validator.document = documentResult
        }
        if (validator is BaseMrzValidatorInterface) {
            validator.mrzData = mrzData
        }
        validator.document = documentResult
        validator.mrzData = mrzData
        return v.validators.validate()
    }

    private fun populateAdapter(v: DocumentTypeFragment) {
        val context: Context? = v.context

        if (context != null) {
            // distinctBy keeps the first document of each type, so two documents of the same type
            // give one row.
            val distinctDocuments = ArrayList(v.parentEFragment.documents.distinctBy { it.type })
            val availableDocumentTypes = distinctDocuments
                .filter { queryDocument -> isAccepted(v, queryDocument) }
            val documentTypeListAdapter = DocumentTypeListAdapter(
                distinctDocuments
                    .sortedWith(DocumentTypeComparator(context)),
                v
            )

            v.documentAdapter = documentTypeListAdapter
        }
        // The adapter is assigned even without a context, reusing the previous documentAdapter.
        // The progress bar is hidden in both cases.
        v.binding?.recyclerView?.adapter = v.documentAdapter
        v.parentEFragment.binding?.progressBar?.visibility = View.GONE
    }
}
