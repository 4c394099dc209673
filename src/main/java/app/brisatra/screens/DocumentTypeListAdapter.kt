/*
 * Shows a type-filtered list of documents in a RecyclerView, with a header row, an optional
 * trailing "other document" row and a no-match row around it. Typing goes through getFilter:
 * performFiltering builds the matching sublist from allDocuments, and publishResults swaps it into
 * filteredDocuments and redraws. getItemCount and onBindViewHolder share one position scheme. One
 * slot always comes before the documents, and one more comes at the end when manual flow is
 * enabled in BrisatraData.App.config. onBindViewHolder reads the context that onCreateViewHolder
 * stores.
 */
package app.brisatra.screens

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.brisatra.core.R
import com.brisatra.core.BrisatraData

import java.util.Locale

class DocumentTypeListAdapter(
    private val allDocuments: List<Document>,
    listener: FilterableListAdapter.ItemClickListener
) : FilterableListAdapter(listener) {

    /**
     * Starts as a copy of every document, so the full list shows before any filter runs.
     */
    private var filteredDocuments: List<Document> = allDocuments.toList()

    private val filter = DocumentFilter()

    override fun getFilter(): Filter {
        return filter
    }

    private inner class DocumentFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterPattern = constraint?.toString().orEmpty().lowercase(Locale.ROOT)
            val results = FilterResults()

            // The match is a case-insensitive prefix match, and documents with a null type never
            // match. A null or empty constraint keeps every typed document, because every string
            // starts with "".
            val filteredList = allDocuments.filter { it.type?.lowercase(Locale.ROOT)?.startsWith(filterPattern) ?: false }

            results.values = filteredList
            results.count = filteredList.size

            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null) {
                @Suppress("UNCHECKED_CAST")
                filteredDocuments = results.values as List<Document>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: 3 matches with manual flow on give 5 rows: the header at 0, documents at 1 to
        // 3, and "other document" at 4.
        val countItem = filteredDocuments.size + 1
        return if (BrisatraData.App.config.enableManualFlow) {
            countItem + 1
        } else {
            countItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.brisatra_list_item, parent, false)
        return FilterableListAdapter.ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FilterableListAdapter.ItemViewHolder
        if (filteredDocuments.isNotEmpty() && position == 0) {
            holder.label.text = context.getString(R.string.SCREEN_E_NAV_TITLE_DOC_TYPE)
            styleHeader(holder)
        } else if (BrisatraData.App.config.enableManualFlow && position == itemCount - 1) {
            bindItem(holder, context.getString(R.string.OTHER_DOCUMENT), true)
        } else {
            // With a non-empty list, positions 1 to size read index position − 1, which skips the
            // header. An empty list yields null, so the reserved slot shows the no-match text.
            val content = if (filteredDocuments.isEmpty()) null else if (filteredDocuments.size + 1 > position) filteredDocuments[position - 1] else filteredDocuments[position]

            content?.let { bindItem(holder, it, true) } ?: run {
                bindItem(holder, context.getString(R.string.SCREEN_A_BOTTOM_STATE_NO_DOC_FOUND), false)
            }
        }
    }
}
