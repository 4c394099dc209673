/*
 * Wraps an MrzPrefixResult as a hash key that compares only the prefix text and the format title,
 * ignoring the scan location.
 */
package app.brisatra.screens

class PrefixResultKey(val prefixResult: MrzPrefixResult) {
    override fun hashCode(): Int = with(prefixResult) {
        (mrzPrefix.prefix + mrzFormat.title).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is PrefixResultKey) {
            prefixResult.mrzPrefix.prefix == other.prefixResult.mrzPrefix.prefix &&
                prefixResult.mrzFormat.title == other.prefixResult.mrzFormat.title
        } else false
    }
}
