/*
 * Base for list adapters whose rows are single labels, either plain items or headers. bindItem
 * picks the text for the kind of item, applies the normal style and wires clicks to the listener.
 * styleHeader overrides that style for section headers. Filtering is left to subclasses through
 * Filterable.
 */
package app.brisatra.screens

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.extensions.EMPTY

abstract class FilterableListAdapter(val listener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Must be set before any Document row is bound, because building that row's localized name
     * reads it.
     */
    lateinit var context: Context

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.item)
        val divider: View = view.findViewById(R.id.divider)
    }

    fun bindItem(holder: ItemViewHolder, data: Any, clickable: Boolean) {

        // A Country shows its name and a Document shows the localized name of its type. Any other
        // object shows its toString text, so passing 42 shows "42".
        val text: String = when (data) {
            is Country -> data.name ?: String.EMPTY
            is Document -> DocumentType.getLocalizedName(context, data.type ?: String.EMPTY)
            is String -> data
            else -> data.toString()
        }

        // Every property that styleHeader changes is reset here, because a recycled holder may
        // last have been styled as a header.
        holder.label.setTypeface(null, Typeface.NORMAL)
        holder.label.text = text
        holder.label.setTextColor(ResourceUtils.getColor(holder.itemView.context, R.color.BrisatraTextColor))
        holder.divider.visibility = View.VISIBLE

        holder.itemView.isClickable = clickable
        if (clickable)
            holder.itemView.setOnClickListener { onRowClicked(data, it) }
    }

    private fun onRowClicked(data: Any, view: View) {
        listener.onItemClick(data)
    }

    /**
     * Makes the row bold, gives it the primary color, hides the divider and removes any click
     * handler.
     */
    fun styleHeader(holder: ItemViewHolder) {
        holder.label.setTypeface(null, Typeface.BOLD)
        holder.label.setTextColor(
            ResourceUtils.getColor(
                holder.itemView.context,
                R.color.BrisatraPrimaryColor
            )
        )
        holder.divider.visibility = View.GONE
        holder.itemView.isClickable = false
        holder.itemView.setOnClickListener(null)
    }

    interface ItemClickListener {
        fun onItemClick(data: Any)
    }

}
