/*
 * Copies a picker selection into the owning fragment, taking the index from the view's tag.
 */
package app.brisatra.screens

import android.view.View
import android.widget.AdapterView

class OptionSelectedListener(
  private val owner: DocumentPickerFragment,
  private val options: List<Document>
) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // Tag -1 clears the selection; a missing tag selects document 0.
    owner.selectedDocument = if (view?.tag == -1) {
      null
    } else {
      owner.selectedIndex = view?.tag?.toString()?.toInt() ?: owner.selectedIndex
      options[view?.tag?.toString()?.toInt() ?: 0]
    }
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    owner.selectedDocument = null
  }
}
