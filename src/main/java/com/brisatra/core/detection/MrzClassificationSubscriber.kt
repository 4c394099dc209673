/*
 * Finds the first known MRZ format whose line count and line lengths match an incoming
 * classification. It then appends the classification to a shared cache list keyed by that format's
 * summed line length. Last, it posts the format together with the list's new size as a consumable
 * event.
 */
package com.brisatra.core.detection

import com.brisatra.core.ocr.classifier.classification.MrzClassification
import com.brisatra.core.ocr.parser.MrzFormat
import com.brisatra.core.pub.Brisatra
import app.brisatra.screens.ConsumableEvent
import app.brisatra.screens.DetectionHub

class MrzClassificationSubscriber: (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        if (p1 is MrzClassification) {
            // A format matches when the line count and every line length agree
            val format = MrzFormat.MRZTypeFormatMap.values.firstOrNull { candidate ->
                p1.size == candidate.lineCount &&
                        (0 until candidate.lineCount).all { i -> p1[i].size == candidate.lines[i].length }
            } ?: run {
                Brisatra.logger?.log("Unknown MRZ format")
                return
            }

            // Classifications are grouped by the format's total line length
            val key = format.lineLengths.sum()
            val cache = DetectionHub.cache

            // getOrPut creates an empty list on first use, so the first classification of a key
            // posts a count of 1.
            val classifications = cache.getOrPut(key) { ArrayList() }
            classifications.add(p1)
            DetectionHub.consumableFormatLiveData.postValue(
                ConsumableEvent(Pair(format, classifications.size))
            )
        }
    }
}
