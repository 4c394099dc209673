package app.brisatra.screens

import com.brisatra.core.pub.Brisatra

class CandidateFilterCallback(
  private val selector: DocumentPickerFragment,
  private val onEmpty: () -> Unit
) : ResultCallback {
  override fun onSuccess(result: Any?) {
      // Keep only the candidates with a valid document
      val candidates = result as List<Document>
      val validCandidates = candidates.filter { selector.hasValidDocument(it) }
      // The list is shown even when empty; selectedDocument stays unchanged then.
      selector.showDocumentList(validCandidates)
      if (validCandidates.isEmpty()) {
        onEmpty.invoke()
      } else {
        selector.selectedDocument = validCandidates.first()
      }
  }

  override fun onFailure(e: Exception) {
    Brisatra.logger?.log(e)
  }
}
