package app.brisatra.screens

/**
 * An MRZ prefix: the one or two letters of the document type, a '<' filler after a one-letter type,
 * and the code of the issuing state.
 *
 * @param prefix the 5 characters of the MRZ prefix
 */
class MrzPrefix(
    val prefix: String,
) {
    init {
        // Throws IllegalStateException for any length other than 5, because suffix and leadingPart
        // rely on fixed positions.
        check(prefix.length == 5) { "MrzPrefix must consist of 5 characters" }
    }

    private val suffix = prefix.takeLast(3)
    /**
     * For "P<NLD" the leading part is "P". For "IDNLD" it is "ID". A '<' in second position counts
     * only as filler.
     */
    private val leadingPart = if (prefix[1] == '<') prefix.take(1) else prefix.take(2)

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is String -> prefix == other
            is MrzPrefix -> {
                other.leadingPart == leadingPart && other.suffix == suffix
            }
            else -> false
        }
    }

    override fun toString(): String = prefix

    override fun hashCode(): Int {
        var result = prefix.hashCode()
        result = 31 * result + suffix.hashCode()
        result = 31 * result + leadingPart.hashCode()
        return result
    }
}
