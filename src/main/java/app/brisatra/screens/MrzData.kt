/*
 * Holds the fields read from one machine-readable zone together with per-field check-digit and
 * line-length results, and normalises them on construction. The init block rewrites the mutable
 * text fields through trimFiller and derives dateOfIssue from dateOfIssueString, while two summary
 * flags combine the validity results passed in.
 */
package app.brisatra.screens

import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.ocr.parser.MrzType
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class MrzData(
    val mrzString: String,
    val format: MrzType,
    val documentType: String,
    val documentSubType: String? = null,
    var issuingCountry: String,
    var surname: String? = null,
    var names: String? = null,

    var documentNumber: String,

    val isDocumentCodeValid: Boolean,

    val sex: String? = null,

    var optional1: String? = null,
    var optional2: String? = null,

    val chip: String? = null,
    val version: String? = null,
    val random: String? = null,

    var departmentOfIssuance: String? = null,
    var officeOfIssuance: String? = null,
    var dateOfIssue: Date? = null,

    val dateOfIssueString: String? = null,
    val documentNumberCheckDigit: String? = null,
    val dateOfBirthCheckDigit: String? = null,
    val dateOfExpiryCheckDigit: String? = null,
    val compositeCheckDigit: String? = null,

    val optional1CheckDigit: String? = null,
    val lineCheckDigit: String? = null,

    val isDocumentNumberValid: Boolean? = null,
    val isDateOfBirthValid: Boolean? = null,
    val isDateOfExpiryValid: Boolean? = null,
    val isCompositeValid: Boolean? = null,

    val isLine1LengthValid: Boolean,
    val isLine2LengthValid: Boolean? = null,
    val isLine3LengthValid: Boolean? = null,

    val isOptional1Valid: Boolean? = null,
    val isLineValid: Boolean? = null,

    val dutchDrivingLicenseNfcKey: String? = null,
    val biometricPassportNfcKey: String? = null,
    val score: Float = .0f,

    val dateOfBirthRaw: String? = null,
    val dateOfExpiryRaw: String? = null,

    var nationality: String? = null
) {
    // A null result counts as a failure because each term is compared with true; only the document
    // number, birth date and expiry date results feed this flag.
    val isCheckDigitsValid = isDocumentNumberValid == true &&
            isDateOfBirthValid == true &&
            isDateOfExpiryValid == true

    val isLayoutValid = isLine1LengthValid &&
            isLineValid == true

    // Optional text fields that are null stay null, while any non-null value is replaced by its
    // filler-stripped form.
    init {
        issuingCountry = trimFiller(issuingCountry)
        documentNumber = trimFiller(documentNumber)
        optional1 = optional1?.let(::trimFiller)
        nationality = nationality?.let(::trimFiller)
        optional2 = optional2?.let(::trimFiller)
        surname = surname?.let(::trimFiller)
        names = names?.let(::trimFiller)

        departmentOfIssuance = departmentOfIssuance?.let(::trimFiller)
        officeOfIssuance = officeOfIssuance?.let(::trimFiller)

        if (dateOfIssueString != null) {
            try {
                // The pattern yyMM gives midnight on the first day of that month, with the
                // two-digit year resolved by SimpleDateFormat relative to the current time.
                val df: DateFormat = SimpleDateFormat("yyMM", Locale.getDefault())
                // UTC keeps the parsed instant independent of the device time zone.
                df.timeZone = TimeZone.getTimeZone("UTC")
                dateOfIssue = df.parse(dateOfIssueString)
            } catch (e: Exception) {
                // an unparsable issue date leaves dateOfIssue unchanged
            }
        }
    }

    companion object {
        /**
         * Strips '<' only from both ends, so "<<SMITH<<" becomes "SMITH" while "A<B" keeps its
         * inner filler; null, all-filler or blank input returns String.EMPTY.
         */
        fun trimFiller(s: String?): String {
            return s?.trim('<').let {
                if (it.isNullOrBlank()) String.EMPTY
                else it
            }
        }
    }
}
