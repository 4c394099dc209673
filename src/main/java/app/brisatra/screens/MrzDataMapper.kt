package app.brisatra.screens

import com.brisatra.core.ocr.parser.MrzType
import com.brisatra.core.pub.result.DocumentSpecificData
import com.brisatra.core.pub.result.MrzDataResult

/**
 * Maps MrzData to MrzDataResult
 */
internal fun MrzData.toMrzDataResult(): MrzDataResult {
    // Precondition: for ID_FRA and EDL_NL the document-specific fields must already be filled, or
    // the !! throws NullPointerException. Other formats carry no document-specific data.
    return MrzDataResult(
        mrzString = this.mrzString,
        format = this.format,
        documentType = this.documentType,
        documentSubType = this.documentSubType,
        issuingCountry = this.issuingCountry,
        surname = this.surname,
        names = this.names,
        documentNumber = this.documentNumber,
        documentNumberCheckDigit = this.documentNumberCheckDigit,
        nationality = this.nationality,
        dateOfBirthRaw = this.dateOfBirthRaw,
        dateOfBirthCheckDigit = this.dateOfBirthCheckDigit,
        sex = this.sex,
        dateOfExpiryRaw = this.dateOfExpiryRaw,
        dateOfExpiryCheckDigit = this.dateOfExpiryCheckDigit,
        optional1 = this.optional1,
        optional1CheckDigit = this.optional1CheckDigit,
        optional2 = this.optional2,
        compositeCheckDigit = this.compositeCheckDigit,
        documentSpecificData = when (this.format) {
            MrzType.ID_FRA -> DocumentSpecificData.FrenchIdData(
                departmentOfIssuance = this.departmentOfIssuance!!,
                officeOfIssuance = this.officeOfIssuance!!,
                dateOfIssueString = this.dateOfIssueString!!
            )
            MrzType.EDL_NL -> DocumentSpecificData.EdlNlData(
                version = this.version!!,
                random = this.random!!,
                chip = this.chip!!
            )
            else -> null
        },
        nfcKey = this.biometricPassportNfcKey ?: this.dutchDrivingLicenseNfcKey,
        score = this.score,
        isCheckDigitsValid = this.isCheckDigitsValid || this.isLayoutValid,
        isDocumentCodeValid = this.isDocumentCodeValid,
        isDocumentNumberValid = this.isDocumentNumberValid,
        isDateOfBirthValid = this.isDateOfBirthValid,
        isDateOfExpiryValid = this.isDateOfExpiryValid,
        isCompositeValid = this.isCompositeValid,
        isOptional1Valid = this.isOptional1Valid,
        isLine1LengthValid = this.isLine1LengthValid,
        isLine2LengthValid = this.isLine2LengthValid,
        isLine3LengthValid = this.isLine3LengthValid
    )
}
