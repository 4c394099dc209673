/*
 * Copies parsed machine-readable-zone data from MrzData into the public MrzDataResult in one pass.
 * Most fields carry over one to one under new names: issuingCountry becomes countryCode, names
 * becomes givenNames, and the raw date strings fill the date fields. Only the ID_FRA and EDL_NL
 * formats get a documentSpecificData block, and every other format gets null. Two values are
 * derived. nfcKey prefers the biometric passport key and falls back to the Dutch driving licence
 * key. isNfcKeyValid is true when either the check digits or the layout are valid.
 */
package app.brisatra.screens

import com.brisatra.core.ocr.parser.MrzType
import com.brisatra.core.pub.result.DocumentSpecificData
import com.brisatra.core.pub.result.MrzDataResult

/**
 * Maps MrzData to MrzDataResult
 */
internal fun MrzData.toMrzDataResult(): MrzDataResult {
    return MrzDataResult(
        mrzString = this.mrzString,
        format = this.format,
        documentType = this.documentType,
        documentSubType = this.documentSubType,
        countryCode = this.issuingCountry,
        surname = this.surname,
        givenNames = this.names,
        documentNumber = this.documentNumber,
        documentNumberCheckDigit = this.documentNumberCheckDigit,
        nationality = this.nationality,
        dateOfBirth = this.dateOfBirthRaw,
        dateOfBirthCheckDigit = this.dateOfBirthCheckDigit,
        sex = this.sex,
        dateOfExpiry = this.dateOfExpiryRaw,
        dateOfExpiryCheckDigit = this.dateOfExpiryCheckDigit,
        optionalData = this.optional1,
        optionalDataCheckDigit = this.optional1CheckDigit,
        optionalDataTwo = this.optional2,
        compositeCheckDigit = this.compositeCheckDigit,
        documentSpecificData = when (this.format) {
            // Each !! throws NullPointerException if the parser left that field null for this
            // format, so the whole mapping fails instead of returning a partial result.
            MrzType.ID_FRA -> DocumentSpecificData.FrenchIdData(
                departmentOfIssuance = this.departmentOfIssuance!!,
                officeOfIssuance = this.officeOfIssuance!!,
                dateOfIssue = this.dateOfIssueString!!
            )
            // Same rule here: a missing version, random item or chip aborts the mapping.
            MrzType.EDL_NL -> DocumentSpecificData.EdlNlData(
                driversLicenseVersion = this.version!!,
                driversLicenseRandomItem = this.random!!,
                driversLicenseChip = this.chip!!
            )
            else -> null
        },
        nfcKey = this.biometricPassportNfcKey ?: this.dutchDrivingLicenseNfcKey,
        validityScore = this.score,
        isNfcKeyValid = this.isCheckDigitsValid || this.isLayoutValid,
        isDocumentCodeValid = this.isDocumentCodeValid,
        isDocumentNumberValid = this.isDocumentNumberValid,
        isDateOfBirthValid = this.isDateOfBirthValid,
        isDateOfExpiryValid = this.isDateOfExpiryValid,
        isCompositeValid = this.isCompositeValid,
        isOptionalDataValid = this.isOptional1Valid,
        isLine1LengthValid = this.isLine1LengthValid,
        isLine2LengthValid = this.isLine2LengthValid,
        isLine3LengthValid = this.isLine3LengthValid
    )
}
