/*
 * Lists candidate documents and records which one the user picks, and getConfig returns that pick.
 * onCreateView inflates the layout, checks for the required views and wraps them in a
 * ToolbarBinding. showDocumentList fills the recycler with an adapter and an
 * OptionSelectedListener, which writes back selectedDocument and selectedIndex. setOnRetry looks
 * up document models by the pending scan's MRZ prefix. hasValidDocument runs the app's shared
 * validator chain against one document.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.BrisatraParentFragment
import com.brisatra.core.flow.views.uiComponents.documentPicker.DocumentPickerRecyclerView
import com.brisatra.core.pub.validators.BaseDocumentValidatorInterface
import com.brisatra.core.pub.validators.BaseMrzValidatorInterface
import com.brisatra.core.services.BrisatraIdModelsService

class DocumentPickerFragment : BrisatraParentFragment(), DocumentCaptureHandler {

  /**
   * Nulled in onDestroyView; while null, populateDocumentPicker silently does nothing.
   */
  private var binding: ToolbarBinding? = null
  var selectedDocument : Document? = null
  var selectedIndex : Int = 0

  override val containerId: Int
    get() = R.id.fragmentJContainer

  override fun getConfig(): Document? {
    return selectedDocument
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_base_j, container, false)
    // Each lookup throws with the resource name if the layout lacks that view, so a broken layout
    // fails at inflation.
    val documentPickerView = ViewBindings.findChildViewById<View>(view, R.id.document_picker)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.document_picker))
    val recyclerView = ViewBindings.findChildViewById<DocumentPickerRecyclerView>(documentPickerView, R.id.recycler_view)
      ?: throw NullPointerException("Missing required view with ID: " + documentPickerView.resources.getResourceName(R.id.recycler_view))
    // Result is discarded: this only checks that the container named by containerId exists.
    ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentJContainer)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fragmentJContainer))
    ToolbarBinding(view as LinearLayoutCompat, DocumentPickerBinding(
      /* root = */ documentPickerView as LinearLayout,
      /* recyclerView = */ recyclerView
    )).also { binding = it }
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    activity?.setTitle(context?.getString(R.string.SCREEN_J_NAV_TITLE))
  }

  /**
   * Does nothing when there is no pending scan or no MRZ prefix; onEmptyResult is only passed on
   * to CandidateFilterCallback.
   */
  override fun setOnRetry(onEmptyResult: () -> Unit) {
    val imageData = BrisatraData.ScanState.pending
    val prefix = imageData?.mrzPrefix?.prefix
    if (imageData != null && prefix != null) {
      BrisatraIdModelsService.fetchDocumentModels(
        mrzStart = prefix,
        countryCodes = null,
        listener = CandidateFilterCallback(this, onEmptyResult)
      )
    }
  }

  // check whether a document is a document for which we have valid scanner implementations
  internal fun hasValidDocument(document: Document): Boolean {
      val validatorChain = BrisatraData.App.config.allValidators
      val documentResult = document.toDocumentResult()
      // The validators come from app-wide config and are changed in place, so each call overwrites
      // the previous document and clears MRZ data before validating.
      validatorChain.also {
          (it as? BaseDocumentValidatorInterface)?.document = documentResult
          (it as? BaseMrzValidatorInterface)?.mrzData = null
          (it as? ValidationChain)?.document = documentResult
          (it as? ValidationChain)?.mrzData = null
      }
    // `&&` short-circuits, so validate() runs only after the sample and MRZ checks pass; with
    // mrzType null, mrzStart is not checked.
    return document.sampleFront?.isNotEmpty() == true
        && (document.mrzType == null || document.mrzStart?.isNotEmpty() == true) && validatorChain.validate()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  fun showDocumentList(options: ArrayList<Document>) {
    // Posts to the UI thread so callers on other threads can use it; nothing happens when the
    // fragment has no activity.
    activity?.runOnUiThread {
      populateDocumentPicker(options)
    }
  }

  private fun populateDocumentPicker(options: List<Document>) {
    binding?.toolbarLayout?.recyclerView?.let {
      it.selectionListener = OptionSelectedListener(this, options)
      it.context?.let { context ->
        it.adapter = DocumentListAdapter(context, options)
      }
    }
    // The index restarts at 0 for each new list.
    selectedIndex = 0
  }

  companion object {
    var pickerCount = 0
  }

}
