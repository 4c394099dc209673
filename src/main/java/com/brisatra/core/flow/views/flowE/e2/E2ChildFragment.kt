/*
 * Lets the user pick a country from a searchable list. onCreateView checks four required views and
 * builds a SearchListBinding; onViewCreated gets the shared ReusableActions view model, wires the
 * cancel button and search box, and starts loading. fetchAllCountries fetches a collator-sorted
 * list and caches it. setupCountryList then builds the adapter from that cache plus the countries
 * matching the locale, with both lists narrowed by the configured document filter. A tapped item
 * is resolved back to an entry in allCountries and stored in the parent fragment and the capture
 * state, and then the view model's cleanup action runs.
 */
package com.brisatra.core.flow.views.flowE.e2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.pub.filters.DocumentAllowlistFilter
import com.brisatra.core.pub.filters.DocumentBlocklistFilter
import com.brisatra.core.services.BrisatraIdModelsService
import com.brisatra.core.utils.InternetHelper
import app.brisatra.screens.BaseChildFragment
import app.brisatra.screens.Country
import app.brisatra.screens.CountryListAdapter
import app.brisatra.screens.ResultCallback
import app.brisatra.screens.ReusableActions
import app.brisatra.screens.SearchListBinding
import app.brisatra.screens.ViewModelFactories

class E2ChildFragment : BaseChildFragment() {
  private var binding: SearchListBinding? = null

  private lateinit var viewModel: ReusableActions

  private var adapter: CountryListAdapter? = null
  private lateinit var allCountries: List<Country>

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = inflater.inflate(R.layout.fragment_e2, container, false)
    // Id of the view looked up last, reported when that view is missing.
    var missingId = R.id.country_list
    val resultsList = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
    if (resultsList != null) {
      missingId = R.id.country_not_available
      val cancelButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(view, missingId)
      if (cancelButton != null) {
        missingId = R.id.e_bottom_wrapper
        val filterContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId)
        if (filterContainer != null) {
          missingId = R.id.search_bar
          val queryInput = ViewBindings.findChildViewById<AutoCompleteTextView>(view, missingId)
          if (queryInput != null) {
            val root = view as LinearLayout
            binding = SearchListBinding(root, resultsList, cancelButton, filterContainer, queryInput)
            return root
          }
        }
      }
    }
    // missingId holds the id of the lookup that failed, so the message names the first absent view
    // in the order checked.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: $resourceName")
  }

  override fun onResume() {
    super.onResume()
    fetchAllCountries()
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Defines all the title from the string resources.
    activity?.setTitle(context?.getString(R.string.SCREEN_D_E_NAV_TITLE_COUNTRY))
    // Must be set before the cancel listener or onItemClick runs, since the lateinit property
    // throws if it is read first.
    viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(ReusableActions::class.java)

    fetchAllCountries()

    binding?.searchInput?.visibility = View.VISIBLE
    // With the manual flow enabled, the cancel button triggers the view model's reset action;
    // otherwise the autocompleteContainer view is hidden and no listener is set.
    if (BrisatraData.App.config.enableManualFlow) {
      binding?.cancelButton?.setOnClickListener {
        viewModel.onReset?.invoke()
      }
    } else {
      binding?.autocompleteContainer?.visibility = View.GONE
    }

    binding?.searchInput?.addTextChangedListener(
      object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          adapter?.let {
            val filterText = s.toString()
            // A blank query shows a copy of the suggested countries, and any other text clears
            // them so that only filter results are listed. The filter runs in both cases.
            if (filterText.isBlank()) {
              it.visibleSuggestions = it.suggestedCountries.toList()
            } else {
              it.visibleSuggestions = listOf()
            }

            it.countryFilter.filter(filterText)
          }
        }

        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int,
        ) {
          // Nothing to do here.
        }

        override fun onTextChanged(
          s: CharSequence?,
          start: Int,
          before: Int,
          count: Int,
        ) {
          // Nothing to do here.
        }
      },
    )
  }

  override fun onItemClick(item: Any) {
    // Sends the Done editor action first; clearing non-empty text then fires afterTextChanged,
    // which restores the suggestions.
    binding?.searchInput?.onEditorAction(EditorInfo.IME_ACTION_DONE)
    binding?.searchInput?.text?.clear()
    // Items arrive as a Country or as a name string; either one is matched by name against
    // allCountries, giving null when no name matches. Other item types leave selectedItem as it
    // was.
    when (item) {
      is Country ->
        parentEFragment.selectedItem = allCountries.firstOrNull { it.name == item.name }
      is String ->
        parentEFragment.selectedItem = allCountries.firstOrNull { it.name == item }
    }
    BrisatraData.CaptureState.capture = parentEFragment.selectedItem
    viewModel.onCleanup?.invoke()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  private fun fetchAllCountries() {
    // Nothing is loaded while the helper returns true.
    if (InternetHelper.showNoInternetDialogWhenNeeded(context, this)) return

    // The service is called only while no non-empty list is cached; the onResume call after
    // onViewCreated, or a later return to the screen, rebuilds the list from the cache.
    if (!this::allCountries.isInitialized || allCountries.isEmpty()) {
      parentEFragment.binding?.progressBar?.visibility = View.VISIBLE

      BrisatraIdModelsService.fetchAllCountries(context,
        object : ResultCallback<List<Country>> {
          override fun onSuccess(result: List<Country>) {
            // A result that arrives while the fragment is hidden is dropped, which leaves
            // allCountries unset so the next call fetches again.
            if (!isVisible || !userVisibleHint) {
              return
            }

            // Views and the adapter are updated on the UI thread.
            activity?.runOnUiThread {
              allCountries = result.sortedWith(CountryNameComparator.instance).toMutableList()

              setupCountryList()

              parentEFragment.binding?.progressBar?.visibility = View.GONE
            }
          }

          override fun onFailure(exception: Exception) {
            // On any fetch error the parent fragment is asked to go back.
            activity?.runOnUiThread { parentEFragment.backPressed() }
          }
        })
    } else {
      activity?.runOnUiThread {
        setupCountryList()
      }
    }
  }

  private fun setupCountryList() {
    // Suggestions are the countries whose code equals the locale's country; e.g. a preferred
    // locale of en_US suggests the entry with code US. preferredLocale takes precedence over the
    // device's first configured locale.
    var suggestedCountries = mutableListOf<Country>()
    val locale = BrisatraData.App.preferredLocale ?: ConfigurationCompat.getLocales(resources.configuration).get(0)

    allCountries.forEach {
      if (it.code == locale?.country) {
        suggestedCountries.add(it)
      }
    }

    val config = BrisatraData.App.config
    // Applying document filter; only the first allow- or blocklist filter is used.
    if (config.documentFilters.isNotEmpty()) {
      // Filter types other than allow- and blocklists are skipped. Example: an allowlist of DE and
      // FR turns suggestions of [US] into an empty list, while a blocklist of FR keeps [US].
      for (filter in config.documentFilters) {
        if (filter is DocumentAllowlistFilter) {
          val filteredList = mutableListOf<Country>()
          suggestedCountries.forEach { country ->
            if (filter.countryCodes.contains(country.code)) {
              filteredList.add(country)
            }
          }
          suggestedCountries = filteredList
          break
        }
        if (filter is DocumentBlocklistFilter) {
          val filteredList = mutableListOf<Country>()
          suggestedCountries.forEach { country ->
            if (!filter.countryCodes.contains(country.code)) {
              filteredList.add(country)
            }
          }
          suggestedCountries = filteredList
          break
        }
      }
    }

    // The same filter rule is applied to the full list; e.g. a blocklist of US removes US from
    // both lists.
    var allCountriesFiltered: List<Country> = allCountries
    // Applying document filter; only the first allow- or blocklist filter is used.
    if (config.documentFilters.isNotEmpty()) {
      for (filter in config.documentFilters) {
        if (filter is DocumentAllowlistFilter) {
          val filteredList = mutableListOf<Country>()
          allCountriesFiltered.forEach { country ->
            if (filter.countryCodes.contains(country.code)) {
              filteredList.add(country)
            }
          }
          allCountriesFiltered = filteredList
          break
        }
        if (filter is DocumentBlocklistFilter) {
          val filteredList = mutableListOf<Country>()
          allCountriesFiltered.forEach { country ->
            if (!filter.countryCodes.contains(country.code)) {
              filteredList.add(country)
            }
          }
          allCountriesFiltered = filteredList
          break
        }
      }
    }
    // The adapter receives both lists and this fragment. It is rebuilt on every call, so it
    // follows the current cache and filters.
    adapter = CountryListAdapter(allCountriesFiltered, suggestedCountries, this)

    binding?.searchResultsList?.adapter = adapter

    binding?.searchResultsList?.layoutManager = LinearLayoutManager(context)
  }

  companion object {
    var counter = 0
  }
}
