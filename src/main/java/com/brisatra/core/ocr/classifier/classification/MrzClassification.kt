/*
 * Groups recognized lines into an MRZ block, printed one line per row.
 */
package com.brisatra.core.ocr.classifier.classification

class MrzClassification : ArrayList<LineClassification>() {
    override fun toString() =
        map { it.toString() }.joinToString("\n")
}
