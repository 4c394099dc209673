/*
 * Updates the picker's chosen document whenever the spinner selection changes. The selected row
 * view's tag is read as an index into items.
 */
package app.brisatra.screens

import android.view.View
import android.widget.AdapterView

class ItemSelectedListener(private val parent: ModelPickerFragment, items: List<Document> ) : AdapterView.OnItemSelectedListener {
    private val items: List<Document> = items

    override fun onItemSelected(parentView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A tag of -1 clears the document and keeps selectedType. A null view or tag also keeps
        // selectedType but picks items[0]. A non-numeric tag makes toInt throw.
        val doc: Document? = if (view?.tag == -1) {
            null
        } else {
            parent.selectedType =
                view?.tag?.toString()?.toInt() ?: parent.selectedType
            items.get(view?.tag?.toString()?.toInt() ?: 0)
        }
        parent.pickedDocument = doc
    }
    override fun onNothingSelected(parentView: AdapterView<*>?) {
        parent.pickedDocument = null
    }
}
