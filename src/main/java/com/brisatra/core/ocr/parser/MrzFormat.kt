/*
 * Defines MRZ layouts as one label string per line, where each character is a label whose allowed
 * integer values are listed in labelRanges. The companion builds seven fixed formats and indexes
 * them by title in MRZTypeFormatMap and by document prefix plus total character count in
 * prefixMap. findByPrefixAndSizes reads prefixMap, trying the exact prefix key before keys holding
 * '*' wildcards. Compared with an MrzClassification, a format checks only its shape; two formats
 * compare by their line strings.
 */
package com.brisatra.core.ocr.parser

import com.brisatra.core.ocr.classifier.classification.MrzClassification
import app.brisatra.screens.MrzPrefix
import org.apache.commons.lang.ArrayUtils
import org.apache.commons.lang.math.IntRange
import java.util.Collections

class MrzFormat(val title: String, val lines: Array<String>) : Iterable<String> {

    /**
     * Label count per line, so td1Format gives [30, 30, 30]; here it only feeds hashCode.
     */
    val lineLengths = Array(lines.size) { lines[it].length }
    val lineCount = lines.size

    override fun iterator() = lines.iterator()
    override fun toString() = title
    /**
     * A classification is equal when it has lineCount lines and line i holds exactly
     * lines[i].length results, so td1Format equals any three lines of 30 results whatever their
     * text; any type other than these two gives false.
     */
    override fun equals(other: Any?) = when (other) {
        is MrzClassification -> {
            if (other.size != lineCount) {
                false
            } else {
                (0 until lineCount).all {
                    other[it].size == lines[it].length
                }
            }
        }
        is MrzFormat -> {
            matchesFormat(other)
        }
        else -> false
    }

    override fun hashCode(): Int {
        var result = lines.contentHashCode()
        result = 31 * result + lineLengths.contentHashCode()
        result = 31 * result + lineCount
        return result
    }

    /**
     * Requires the same line count and equal strings at each index; titles are never compared, so
     * differently named formats with identical lines match.
     */
    fun matchesFormat(format: MrzFormat): Boolean {
        if (format.lineCount != lineCount) {
            return false
        } else {
            for (i in 0 until lineCount) {
                if (format.lines[i] != lines[i]) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Companion properties initialize in textual order and the maps below read the format vals, so
     * those vals must stay declared first.
     */
    companion object {
        private val prefix = MrzFormat("prefix", arrayOf("d*AAA"))
        val td1Format =
            MrzFormat("td1", arrayOf("d*aAA*********N***************", "nnnnnnnSnnnnnnnaAA***********n", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"))
        val td2Format =
            MrzFormat("td2", arrayOf("dAaAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "*********naAAnnnnnnnSnnnnnnn*******n"))
        val td3Format =
            MrzFormat("td3", arrayOf("dAaAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "*********naAAnnnnnnnSnnnnnnn**************Nn"))
        val mrvaFormat =
            MrzFormat("mrva", arrayOf("dAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "*********naAAnnnnnnnAnnnnnnn****************"))
        val mrvbFormat =
            MrzFormat("mrvb", arrayOf("dAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "*********naAAnnnnnnnSnnnnnnn********"))
        val edlNlFormat =
            MrzFormat("edl_nl", arrayOf("dNaaa+nnnnnnnnnn+++++++++++++n"))
        val idFrFormat =
            MrzFormat("id_fr", arrayOf("daaaaAAAAAAAAAAAAAAAAAAAAAAAAA******", "nnnn***nnnnnnAAAAAAAAAAAAAAnnnnnnnSn"))

        /**
         * commons-lang IntRange includes both ends, so 11..36 yields 26 values, 10..36 yields 27
         * and 0..36 yields 37.
         */
        private val alphaValues = IntRange(11, 36).toArray()
        private val lettersWithFiller = IntRange(10, 36).toArray()
        private val digitValues = IntRange(0, 9).toArray()
        private val digitsWithFiller = IntRange(0, 10).toArray()
        private val allCharValues = IntRange(0, 36).toArray()
        private val sexValues = intArrayOf(10, 16, 23)
        private val letterAndDigitValues = ArrayUtils.addAll(alphaValues, digitValues)
        private val documentCodeValues = intArrayOf(11, 13, 14, 19, 26, 32)

        /**
         * Keys repeat each format's title; the anonymous HashMap fills itself in init and the
         * unmodifiable wrapper makes any later put throw.
         */
        val MRZTypeFormatMap: Map<String, MrzFormat> = Collections.unmodifiableMap(
            object : HashMap<String, MrzFormat>() {
                init {
                    put("td1", td1Format)
                    put("td2", td2Format)
                    put("td3", td3Format)
                    put("edl_nl", edlNlFormat)
                    put("mrva", mrvaFormat)
                    put("mrvb", mrvbFormat)
                    put("id_fr", idFrFormat)
                }
            }
        )

        // Allowed character values for each label used in the format lines
        val labelRanges: Map<Char, IntArray> = Collections.unmodifiableMap(
            object : HashMap<Char, IntArray>() {
                // Covers every label character found in the seven format strings: a, A, n, N, *,
                // +, S and d.
                init {
                    put('a', alphaValues)
                    put('A', lettersWithFiller)
                    put('n', digitValues)
                    put('N', digitsWithFiller)
                    put('*', allCharValues)
                    put('+', letterAndDigitValues)
                    put('S', sexValues)
                    put('d', documentCodeValues)
                }
            }
        )

        // Formats per document prefix, keyed by the total number of MRZ characters
        val prefixMap: Map<String, Map<Int, MrzFormat>> = Collections.unmodifiableMap(
            object : HashMap<String, Map<Int, MrzFormat>>() {
                // Each size multiplies out the format's lines: td1 3 × 30 = 90, td2, mrvb and
                // id_fr 2 × 36 = 72, td3 and mrva 2 × 44 = 88, edl_nl 30, so V**** separates mrva
                // from mrvb by size alone.
                init {
                    put("A****", mapOf(90 to td1Format, 72 to td2Format))
                    put("C****", mapOf(90 to td1Format, 72 to td2Format))
                    put("I****", mapOf(90 to td1Format, 72 to td2Format))
                    put("P****", mapOf(88 to td3Format))
                    put("V****", mapOf(88 to mrvaFormat, 72 to mrvbFormat))
                    put("D****", mapOf(30 to edlNlFormat))
                    put("IDFRA", mapOf(72 to idFrFormat))
                }
            }
        )

        /**
         * Returns the format under a matching prefix key and total size, or null; prefix ICXYZ
         * with sizes [30, 30, 30] has no exact key, but I**** fits and holds 90, giving td1Format,
         * while the same prefix with sum 88 gives null since only P**** and V**** hold 88.
         */
        fun findByPrefixAndSizes(mrzPrefix: MrzPrefix, lineSizes: IntArray): MrzFormat? {
            val prefix = mrzPrefix.prefix
            val sum = lineSizes.sum()
            // Prefix IDFRA with sizes [36, 36] sums to 72 and returns idFrFormat here, skipping
            // the wildcard scan.
            val exact = prefixMap[prefix]?.get(sum)
            if (exact != null) return exact
            // A '*' in a key matches any character of the prefix
            val wildcardKey = prefixMap.keys.firstOrNull { key ->
                key.zip(prefix).all { (ck, pv) -> ck == '*' || ck == pv } && prefixMap[key]?.containsKey(sum) == true
            }
            // Only a key holding this size is picked, so when several fit (IDFRA fits both I**** and
            // IDFRA) HashMap order does not matter. zip stops at the shorter string, so an empty
            // prefix fits every key.
            return wildcardKey?.let { prefixMap[it]?.get(sum) }
        }
    }
}
