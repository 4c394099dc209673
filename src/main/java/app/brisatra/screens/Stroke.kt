/*
 * Holds one drawn path together with its width and whether it erases.
 */
package app.brisatra.screens

import android.graphics.Path

data class Stroke(
    val path: Path,
    var erasing: Boolean,
    var strokeWidth: Float
) {
    /**
     * Creates a drawing stroke, with erasing set to false.
     */
    constructor(path: Path, strokeWidth: Float) : this(path, false, strokeWidth)
}
