/*
 * Orders countries by name using a Collator for the current default locale, which is looked up
 * again on each comparison; one shared instance serves all callers.
 */
package com.brisatra.core.flow.views.flowE.e2

import app.brisatra.screens.Country
import java.text.Collator
import java.util.Locale

internal class CountryNameComparator private constructor(): java.util.Comparator<Country> {
    companion object {
        val instance: CountryNameComparator = CountryNameComparator()
    }
    override fun compare(firstItem: Country, secondItem: Country): Int = Collator.getInstance(Locale.getDefault()).compare(firstItem.name, secondItem.name)

}
