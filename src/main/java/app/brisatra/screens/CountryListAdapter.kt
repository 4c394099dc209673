/*
 * Displays countries in a RecyclerView, with an optional suggested section ahead of the full list,
 * and filters the full list by what the user types. CountryFilter builds the matching list off the
 * main thread, and publishResults swaps it into visibleCountries and refreshes every row.
 * Suggestions are never filtered. Row positions depend on whether suggestions exist: with
 * suggestions, row 0 is the suggested heading, rows 1 to n are suggestions, row n+1 is the
 * all-countries heading and the remaining rows are countries.
 */
package app.brisatra.screens

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.R
import java.util.Locale

internal class CountryListAdapter(private val allCountries: List<Country>, internal val suggestedCountries: List<Country>, listener: ItemClickListener) : FilterableListAdapter(listener) {
    private var visibleCountries = allCountries.toList()
    internal var visibleSuggestions = suggestedCountries.toList()
    internal val countryFilter = CountryFilter()

    internal inner class CountryFilter : Filter() {
        private val adapter = this@CountryListAdapter

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            // A null query becomes the text "null" here, because Kotlin's toString on a null
            // reference returns that word.
            val query = charSequence.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val filteredCountries = ArrayList<Country>()
            for (c in adapter.allCountries) {
                // Prefix match, case-insensitive in the default locale; an empty query matches
                // every country with a name, and a null name never matches.
                if (c.name?.lowercase(Locale.getDefault())?.startsWith(query) == true) {
                    filteredCountries.add(c)
                }
                // The query "holland" also brings up the country named netherlands; it cannot be
                // added twice, since "netherlands" does not start with "holland".
                if (query.lowercase(Locale.getDefault()) == "holland" && c.name?.lowercase(Locale.getDefault()) == "netherlands") {
                    filteredCountries.add(c)
                }
            }
            results.values = filteredCountries
            results.count = filteredCountries.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
            if (results != null) {
                // Only the full list changes, so the suggested section and its two headings stay
                // as they were.
                adapter.visibleCountries = results.values as List<Country>
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getFilter(): Filter {
        return countryFilter
    }

    override fun getItemCount(): Int {
        // The two extra rows are the headings; for example, 3 suggestions and 10 visible countries
        // give 15 rows.
        return if (visibleSuggestions.isEmpty()) visibleCountries.size else visibleCountries.size + visibleSuggestions.size + 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Keeps the parent's context so onBindViewHolder can load heading strings.
        context = parent.context
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.brisatra_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as ItemViewHolder
        if (visibleSuggestions.isNotEmpty() && i == 0) {
            viewHolder.label.text = context.getString(R.string.SCREEN_D_HEADING_SUGGESTED_COUNTRY)
            styleHeader(viewHolder)
        } else if (visibleSuggestions.isNotEmpty() && i == visibleSuggestions.size + 1) {
            viewHolder.label.text = context.getString(R.string.SCREEN_D_HEADING_ALL_COUNTRIES)
            styleHeader(viewHolder)
        } else {
            val item =
                if (visibleSuggestions.isNotEmpty() && visibleSuggestions.size + 1 > i)
                    visibleSuggestions[i - 1]
                else if (visibleSuggestions.isNotEmpty())
                    // Skips both headings and the suggestions; with 3 suggestions, row 5 maps to
                    // visibleCountries[0].
                    visibleCountries[i - 2 - visibleSuggestions.size]
                else
                    visibleCountries[i]
            bindItem(viewHolder, item, true)
        }
    }
}
