/*
 * Filters a loaded document list down to those the picker accepts, shows the survivors, then
 * selects the first or runs onEmpty; failures go to the optional logger.
 */
package app.brisatra.screens

import com.brisatra.core.pub.Brisatra

class CandidateFilterCallback(
  private val selector: DocumentPickerFragment,
  private val onEmpty: () -> Unit
) : ResultCallback<List<Document>> {
  override fun onSuccess(result: List<Document>) {
      // Keep only the candidates with a valid document
      val candidates = result
      val validCandidates = candidates.filter { selector.hasValidDocument(it) }
      // The list is shown even when empty, before onEmpty runs.
      selector.showDocumentList(ArrayList(validCandidates))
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
