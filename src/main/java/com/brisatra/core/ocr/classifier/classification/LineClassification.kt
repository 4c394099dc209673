/*
 * Holds one recognized line as a list of recognition results; toString concatenates their text
 * fields.
 */
package com.brisatra.core.ocr.classifier.classification

import com.brisatra.core.extensions.EMPTY
import app.brisatra.screens.TextRecognitionResult

class LineClassification : ArrayList<TextRecognitionResult> {

    constructor() : super()
    constructor(list: List<TextRecognitionResult>) {
        this.addAll(list)
    }

    /**
     * Copies the slice into a new LineClassification, so slicing keeps this type.
     */
    override fun subList(fromIndex: Int, toIndex: Int) =
        LineClassification(super.subList(fromIndex, toIndex))

    override fun toString(): String =
        joinToString(String.EMPTY) { it.text }
}
