/*
 * Cuts text from start up to, not including, end; bad indices throw.
 */
package app.brisatra.screens

internal object SubstringHelper {
    fun substring(
        value: String,
        valueName: String,
        text: String,
        start: Int,
        end: Int,
        resultName: String
    ): String = text.substring(start, end)
}
