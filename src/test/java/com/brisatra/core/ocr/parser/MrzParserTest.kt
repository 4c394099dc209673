/*
 * Checks MrzParser.parseToResult on made-up MRZs of each supported type. Each result is compared
 * as one summary list, so a single assertion covers every extracted field and check-digit verdict.
 * Further tests cover a wrong check digit, a letter misread in a date, and how per-character
 * confidences resolve to a prefix and then to an MrzFormat.
 */
package com.brisatra.core.ocr.parser

import app.brisatra.screens.MrzPrefix
import app.brisatra.screens.MrzCharTable
import app.brisatra.screens.TextRecognitionResult
import com.brisatra.core.ocr.classifier.classification.LineClassification
import com.brisatra.core.pub.result.DocumentSpecificData
import com.brisatra.core.pub.result.MrzDataResult
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

// Made-up MRZs; their check digits are computed with the ICAO 7-3-1 rule.
internal val td3Lines = listOf("P<UTOHOLM<<ANNA<MARIA", "X123456785UTO8503150F3001019<<<<<<<<<<<<<<<0")
// The same passport with a wrong birth-date check digit (1 instead of 0).
internal val td3BadLines = listOf(td3Lines[0], "X123456785UTO8503151F3001019<<<<<<<<<<<<<<<0")

/**
 * Copies the lines into the ArrayList that parseToResult takes.
 */
internal fun parse(type: MrzType, lines: List<String>): MrzDataResult = MrzParser.parseToResult(ArrayList(lines), type)

class MrzParserTest {

    // format, country, number, names, raw dates, NFC key, its verdict, score, then the four check-digit verdicts
    private fun summary(r: MrzDataResult) = listOf(
        r.format, r.countryCode, r.documentNumber, r.surname, r.givenNames, r.dateOfBirth, r.dateOfExpiry, r.nfcKey,
        r.isNfcKeyValid, r.validityScore, r.isDocumentNumberValid, r.isDateOfBirthValid, r.isDateOfExpiryValid, r.isCompositeValid,
    )

    // Gives midnight UTC of a calendar date: clear() drops the current time, and the month is
    // shifted because Calendar months start at 0.
    private fun utc(year: Int, month: Int, day: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        .apply { clear(); set(year, month - 1, day) }.time

    @Test
    fun parsesEachFormat() {
        // The NFC key joins number, date of birth and expiry, each with its check digit: X12345678
        // 5, 850315 0, 300101 9.
        val td3 = parse(MrzType.TD3, td3Lines)
        assertEquals(listOf(MrzType.TD3, "UTO", "X12345678", "HOLM", "ANNA MARIA", "850315", "300101",
            "X12345678585031503001019", true, 100f, true, true, true, true), summary(td3))
        // The two-digit years land in different centuries: 85 gives 1985 and 30 gives 2030.
        assertEquals(utc(1985, 3, 15), td3.dateOfBirthParsed)
        assertEquals(utc(2030, 1, 1), td3.dateOfExpiryParsed)

        assertEquals(listOf(MrzType.TD1, "UTO", "D23145890", "ERIKSSON", "ANNA MARIA", "740812", "290430",
            "D23145890774081222904308", true, 100f, true, true, true, true),
            summary(parse(MrzType.TD1, listOf("I<UTOD231458907", "7408122M2904308UTO<<<<<<<<<<<4", "ERIKSSON<<ANNA<MARIA"))))
        assertEquals(listOf(MrzType.TD2, "UTO", "AB1234567", "STERN", "LENA", "920229", "270615",
            "AB1234567192022982706155", true, 100f, true, true, true, true),
            summary(parse(MrzType.TD2, listOf("I<UTOSTERN<<LENA", "AB12345671UTO9202298F2706155<<<<<<<6"))))

        // The visa types report null for the composite verdict, where TD1, TD2 and TD3 report
        // true.
        val visa = listOf(MrzType.MRVA, "UTO", "V98765432", "BRAND", "TOM", "010101", "260910",
            "V98765432301010112609108", true, 100f, true, true, true, null)
        assertEquals(visa, summary(parse(MrzType.MRVA, listOf("V<UTOBRAND<<TOM", "V987654323UTO0101011M2609108"))))
        // MRVB parses the same lines to the same values; only the format differs.
        assertEquals(listOf(MrzType.MRVB) + visa.drop(1),
            summary(parse(MrzType.MRVB, listOf("V<UTOBRAND<<TOM", "V987654323UTO0101011M2609108"))))

        // The single line splits into D, 1, NLD, 2, the number 4815162342, ABCDEFGHJKLMN and a
        // final 8. The NFC key is the line without its first and last characters, and no name,
        // date or check-digit verdict is reported.
        val edl = parse(MrzType.EDL_NL, listOf("D1NLD24815162342ABCDEFGHJKLMN8"))
        assertEquals(listOf(MrzType.EDL_NL, "NLD", "4815162342", null, null, null, null,
            "1NLD24815162342ABCDEFGHJKLMN", true, 100f, null, null, null, null), summary(edl))
        assertEquals(DocumentSpecificData.EdlNlData("2", "ABCDEFGHJKLMN", "1"), edl.documentSpecificData)

        val fr = parse(MrzType.ID_FRA, listOf("IDFRAMOREAU<<<<<<<<<<<<<<<<<<<750123", "0312750123453CLAIRE<<ANNE<<9007046F7"))
        assertEquals(listOf(MrzType.ID_FRA, "FRA", "031275012345", "MOREAU", "CLAIRE ANNE", "900704", null,
            null, false, 100f, true, true, null, true), summary(fr))
        assertEquals(DocumentSpecificData.FrenchIdData("750", "123", "0312"), fr.documentSpecificData)
    }

    @Test
    fun wrongCheckDigitIsReportedInvalid() {
        // Only the birth-date digit is wrong, yet the composite and NFC key verdicts fail too,
        // since both include that field.
        val result = parse(MrzType.TD3, td3BadLines)
        assertEquals(listOf(true, false, true, false, false),
            listOf(result.isDocumentNumberValid, result.isDateOfBirthValid, result.isDateOfExpiryValid, result.isCompositeValid, result.isNfcKeyValid))
        assertTrue(result.validityScore < 100f)
    }

    @Test
    fun misreadBirthDateParsesToNoDate() {
        // an O read for the 0 of the birth month
        val result = parse(MrzType.TD3, listOf(td3Lines[0], "X123456785UTO85O3150F3001019<<<<<<<<<<<<<<<0"))
        // The raw field keeps the misread text while the parsed date is null; the expiry date
        // still parses, so one bad field does not void the others.
        assertEquals("85O315", result.dateOfBirth)
        assertNull(result.dateOfBirthParsed)
        assertEquals(utc(2030, 1, 1), result.dateOfExpiryParsed)
    }

    @Test
    fun prefixConfidencesResolveToCodeAndFormat() {
        // one confident character per prefix position, every other character at 1 %
        val prefix = LineClassification("P<NLD".map { char ->
            TextRecognitionResult(char.toString(), FloatArray(MrzCharTable.alphabet.size) { 0.01f }
                .also { it[MrzCharTable.charIndex.getValue(char.toString())] = 0.99f })
        })
        val code = MrzCodeResolver.resolveCode(prefix)
        assertEquals("P<NLD", code)
        // The resolved prefix with two 44-character lines must find the TD3 format object itself,
        // since assertSame checks identity.
        assertSame(MrzFormat.td3Format, MrzFormat.findByPrefixAndSizes(MrzPrefix(code), intArrayOf(44, 44)))
    }
}
