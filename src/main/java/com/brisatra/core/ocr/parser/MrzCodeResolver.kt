/*
 * Builds a code from per-position recognition confidences at the start of an MRZ line. Position 0
 * picks a type character and position 1 a country character. Positions 2 to 4 are scored together
 * against each nationality layout.
 */
package com.brisatra.core.ocr.parser

import app.brisatra.screens.FieldLayouts
import app.brisatra.screens.MrzCharTable
import app.brisatra.screens.TextRecognitionResult
import com.brisatra.core.ocr.classifier.classification.LineClassification

object MrzCodeResolver {

    @JvmStatic
    fun resolveCode(prefix: LineClassification): String {
        val codeTypeDigits = prefix[0]
        val countryDigits = prefix[1]

        // Each layout gives one alphabet index per position, so confidences of 0.9, 0.8 and 0.5 at
        // those indices score 0.36. countryCodes must line up with layouts by index.
        val bestNationality = prefix
            .subList(2, 5)
            .map { it.confidences }
            .let {
                // Use the product of the certainties for selection of the Nationality.
                val probabilities = FieldLayouts.layouts.map { layout ->
                    it.zip(layout).map { entry -> entry.first[entry.second] }.reduce { acc, d -> acc * d }
                }.toFloatArray()

                val bestIndex = probabilities.indices.maxByOrNull { probabilities[it] }
                    ?: throw IllegalStateException("No confidences, check the country list")

                FieldLayouts.countryCodes[bestIndex] to probabilities[bestIndex]
            }

        val codeType = bestMatch('d', codeTypeDigits)
        val country = bestMatch('*', countryDigits)

        // Construct code: TYPE + COUNTRY + NATIONALITY
        return codeType.first + country.first + bestNationality.first
    }

    internal fun bestMatch(label: Char, result: TextRecognitionResult): Pair<String, Float> {
        val confidences = result.confidences
        // An unknown label yields the first alphabet character with confidence 0, and an empty
        // range falls back to index 0.
        val indices = MrzFormat.labelRanges[label] ?: return MrzCharTable.alphabet.first() to 0f
        val best = indices.maxByOrNull { confidences[it] } ?: 0
        return MrzCharTable.alphabet[best] to confidences[best]
    }
}
