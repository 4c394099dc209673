/*
 * Turns OCR'd machine-readable-zone lines into an MrzData record for TD1, TD2 and TD3 documents,
 * both visa layouts, a Dutch driving licence and a French identity card. The parse overloads
 * choose a per-format parser from an MrzType, an MrzFormat, a format name or the line shape. Each
 * parser pads the lines, slices fixed columns and may rebuild a truncated document number. It then
 * checks the check digits with calculateCheckDigit and folds the results into a 0–100 score. The
 * only shared state is the two read-only lookup tables used by calculateCheckDigit, so any call
 * order works.
 */
package com.brisatra.core.ocr.parser

import androidx.annotation.RestrictTo
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.pub.result.MrzDataResult
import app.brisatra.screens.Document
import app.brisatra.screens.MrzData
import app.brisatra.screens.toMrzDataResult
import java.util.Locale

/**
 * Holds no per-call state; every parser builds its result from local values, so concurrent calls
 * do not interfere.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object MrzParser {

    /**
     * Cyclic weights for check digits: character i is multiplied by checkWeights[i % 3].
     */
    private val checkWeights = arrayOf(7, 3, 1)
    /**
     * Character values for check digits: filler '<' is 0, digits are 0–9 and letters A–Z are
     * 10–35. Any other character makes calculateCheckDigit return null.
     */
    private val checkCodes = mutableMapOf(
        '<' to 0,
        *('0'..'9').mapIndexedNotNull { i, c -> c to i }.toTypedArray(),
        *('A'..'Z').mapIndexedNotNull { i, c -> c to 10 + i }.toTypedArray(),
    )

    /**
     * Parse TD1 format
     */
    private fun parseTD1(mrz: List<String>): MrzData {
        // Needs at least three lines; a shorter list throws IndexOutOfBoundsException here.
        var line1 = mrz[0]
        var line2 = mrz[1]
        var line3 = mrz[2]

        // Fill the end of lines shorter than 30 characters with '<'
        while (line1.length < 30) line1 += '<'
        while (line2.length < 30) line2 += '<'
        while (line3.length < 30) line3 += '<'

        val documentCode: Char = line1.first()
        // A filler in the subtype column is reported as no subtype (null) rather than "<".
        val typeSecond: String? = line1.substring(1, 2).let { if (it == "<") null else it }
        val countryCode: String = line1.substring(2, 5)
        var documentNumber: String = line1.substring(5, 14)
        var documentNumberCheck = line1.substring(14, 15)
        var optional1: String = line1.substring(15, 30)

        val birthDate = line2.substring(0, 6)
        val birthDateCheck = line2.substring(6, 7)
        val sex = line2.substring(7, 8)
        val expirationDate = line2.substring(8, 14)
        val expirationDateCheck = line2.substring(14, 15)
        val nationality = line2.substring(15, 18)
        val optional2 = line2.substring(18, 29)
        val linesChecksum = line2.substring(29, 30)

        // Handle documents with truncated document numbers (marked with < in check digit position)
        if (documentNumberCheck == "<") {
            // For example, number "AB1234567" with optional "8901<<<<<<<<<<<" becomes
            // "AB1234567890" with check digit "1", and the optional field is cleared because its
            // digits now belong to the number.
            val processedResult = processTruncatedDocumentNumber(documentNumber, optional1)
            documentNumber = processedResult.first
            documentNumberCheck = processedResult.second
            optional1 = String.EMPTY
        }

        // limit = 2 splits only at the first "<<", so the surname is separated from all given
        // names, which keep their single '<' separators.
        val names = line3.split("<<", limit = 2).toMutableList()
        if (names.size < 2)
            names.add(String.EMPTY) // If no first name was defined

        val lastName = names[0]
        val firstName = names[1]

        val realLastName = lastName.replace('<', ' ').trim().removeDoubleSpaces()
        // Only the part before the next "<<" is kept, which drops trailing filler: "BBB<CCC<<<<"
        // gives "BBB<CCC" and then "BBB CCC".
        val realFirstNames = firstName.split("<<").first().replace('<', ' ').trim().removeDoubleSpaces()

        // If the check digit only matches after the O-to-0 correction, the corrected number
        // replaces the read one.
        val validatedDocumentNumber = validateDocumentNumber(documentNumber, documentNumberCheck)
        if (validatedDocumentNumber.valid) {
            // Writing the corrected number back into the line means the composite string built
            // below uses the corrected characters.
            line1 = line1.replace(documentNumber, validatedDocumentNumber.documentNumber)
            documentNumber = validatedDocumentNumber.documentNumber
        }

        // A null check digit becomes the text "null", which can never equal the one-character
        // field, so an unreadable date counts as failed.
        val dateOfBirthChecksumIsValid: Boolean = calculateCheckDigit(birthDate).toString() == birthDateCheck
        val dateOfExpirationChecksumIsValid: Boolean = calculateCheckDigit(expirationDate).toString() == expirationDateCheck

        // The composite covers the document number block with optional data 1, the birth date with
        // its check, the expiry with its check and optional data 2. Sex, nationality and the
        // composite digit itself are left out.
        val compositeChecksumValidationString: String = line1.substring(5, 30) + line2.substring(0, 7) + line2.substring(8, 15) + line2.substring(18, 29)
        val compositeChecksumIsValid: Boolean = calculateCheckDigit(compositeChecksumValidationString).toString() == linesChecksum

        // Lines are padded before this point, so a length flag is false only for a line longer
        // than 30 characters.
        val line1IsCorrectLength = line1.length == 30
        val line2IsCorrectLength = line2.length == 30
        val line3IsCorrectLength = line3.length == 30

        // Accepts a first character of I, A or C as a valid document code.
        val hasLetterIACIsValid = "IAC".contains(line1.first())

        // The document number also counts as passed when its check slot still holds '<' after the
        // truncation handling.
        val passedChecks = listOf(
            if (validatedDocumentNumber.valid || documentNumberCheck == "<") 1 else 0,
            if (dateOfBirthChecksumIsValid) 1 else 0,
            if (dateOfExpirationChecksumIsValid) 1 else 0,
            if (compositeChecksumIsValid) 1 else 0,
        )

        val correctLineLengths = listOf(
            if (line1IsCorrectLength) 1 else 0,
            if (line2IsCorrectLength) 1 else 0,
            if (line3IsCorrectLength) 1 else 0,
        )

        val hasLetterIAC = if (hasLetterIACIsValid) 1 else 0

        // Each passed check digit is worth 10, each correct line length 1, a valid document code
        // 1, plus a base of 1. For example, all four checks, three lengths and the code give 45.
        // One failed check gives 35.
        val quality = (passedChecks.sum() * 10) + correctLineLengths.sum() + hasLetterIAC + 1

        // Scales against the maximum of 45, so 45 maps to 100 and 35 maps to about 77.8.
        val score = 100f * quality / 45

        return MrzData(
            mrzString = mrz.joinToString("\n"),
            format = MrzType.TD1,
            documentType = documentCode.toString(),
            documentSubType = typeSecond,
            issuingCountry = countryCode,
            surname = realLastName,
            names = realFirstNames,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasLetterIACIsValid,
            sex = sex,
            optional1 = optional1,
            optional2 = optional2,
            documentNumberCheckDigit = documentNumberCheck,
            dateOfBirthCheckDigit = birthDateCheck,
            dateOfExpiryCheckDigit = expirationDateCheck,
            compositeCheckDigit = linesChecksum,
            isDocumentNumberValid = validatedDocumentNumber.valid,
            isDateOfBirthValid = dateOfBirthChecksumIsValid,
            isDateOfExpiryValid = dateOfExpirationChecksumIsValid,
            isCompositeValid = compositeChecksumIsValid,
            isLine1LengthValid = line1IsCorrectLength,
            isLine2LengthValid = line2IsCorrectLength,
            isLine3LengthValid = line3IsCorrectLength,
            score = score,
            biometricPassportNfcKey = calculateBiometricPassportNfcKey(
                documentNumber,
                documentNumberCheck,
                birthDate,
                birthDateCheck,
                expirationDate,
                expirationDateCheck,
            ),
            dateOfBirthRaw = birthDate,
            dateOfExpiryRaw = expirationDate,
            nationality = nationality,
        )
    }

    /**
     * Rebuilds a document number that runs past its nine-character field into the optional data.
     * The visible optional characters, minus the last, are appended to the number, and that last
     * character becomes the check digit.
     */
    private fun processTruncatedDocumentNumber(
        documentNumber: String,
        optional1: String,
    ): Pair<String, String> {
        // Filler is dropped first, so the last remaining character is the real check digit, not
        // trailing '<'.
        val cleanOptional1 = optional1.replace("<", String.EMPTY)

        // Both parts must contain something besides whitespace before the number is extended.
        return if (documentNumber.isNotBlank() && cleanOptional1.isNotBlank()) {
            val newCheckDigit = cleanOptional1.last().toString()
            val extendedDocumentNumber = documentNumber + cleanOptional1.dropLast(1)
            Pair(extendedDocumentNumber, newCheckDigit)
        } else {
            // Otherwise the pair holds the inputs as they came in: the number and the raw optional
            // text in the check-digit slot.
            Pair(documentNumber, optional1)
        }
    }

    /**
     * Checks a document number against its check digit, first as read and then with every letter O
     * replaced by the digit 0. The result holds the number that matched, or the original number
     * when neither matched.
     */
    private fun validateDocumentNumber(
        documentNumber: String,
        checkDigit: String,
    ): DocumentNumberValidationResult {
        // Accepts the number unchanged when its own check digit already matches.
        val checksumIsValid = calculateCheckDigit(documentNumber).toString() == checkDigit
        if (checksumIsValid) {
            return DocumentNumberValidationResult(
                valid = true,
                documentNumber = documentNumber,
            )
        }

        // Try to validate again with every letter O replaced by the digit 0
        val fixedDocumentNumber = documentNumber.replace("O", "0")

        // Only the O-to-0 variant is retried; no other letter or digit confusion is tried.
        val fixedChecksumIsValid = calculateCheckDigit(fixedDocumentNumber).toString() == checkDigit
        if (fixedChecksumIsValid) {
            return DocumentNumberValidationResult(
                valid = true,
                documentNumber = fixedDocumentNumber,
            )
        }

        // The original spelling is returned with valid = false so callers do not write back a
        // correction that failed.
        return DocumentNumberValidationResult(
            valid = false,
            documentNumber = documentNumber,
        )
    }

    /**
     * Parse TD3 format
     */
    private fun parseTD3(mrz: List<String>): MrzData {
        // Needs at least two lines; a shorter list throws IndexOutOfBoundsException.
        var line1 = mrz[0]
        var line2 = mrz[1]

        // Fill the end of lines shorter than 44 characters with '<'
        while (line1.length < 44) line1 += '<'
        while (line2.length < 44) line2 += '<'

        val documentCode = line1.first()
        val typeSecond = line1.substring(1, 2).let { if (it == "<") null else it }
        val countryCode = line1.substring(2, 5)
        val names = line1.substring(5, 44).split("<<", limit = 2).toMutableList()
        if (names.size < 2)
            names.add(String.EMPTY)

        val lastName = names[0]
        val firstName = names[1]

        val realLastName = lastName.replace('<', ' ').trim().removeDoubleSpaces()
        // Keeps the given names before the next "<<", as the TD1 parser does.
        val realFirstNames = firstName.split("<<")[0].replace('<', ' ').trim().removeDoubleSpaces()
        var documentNumber = line2.substring(0, 9)
        var documentNumberCheck = line2.substring(9, 10)
        val nationality = line2.substring(10, 13)
        val dateOfBirth = line2.substring(13, 19)
        val birthDateCheck = line2.substring(19, 20)
        val sex = line2.substring(20, 21)
        val dateOfExpiry = line2.substring(21, 27)
        val expirationDateCheck = line2.substring(27, 28)
        var optional = line2.substring(28, 42)
        val linesCheckSum1 = line2.substring(42, 43)
        val linesCheckSum2 = line2.substring(43, 44)

        // Handle documents with truncated document numbers (marked with < in check digit position)
        if (documentNumberCheck == "<") {
            val processedResult = processTruncatedDocumentNumber(documentNumber, optional)
            documentNumber = processedResult.first
            documentNumberCheck = processedResult.second
            optional = String.EMPTY
        }

        val validatedDocumentNumber = validateDocumentNumber(documentNumber, documentNumberCheck)
        if (validatedDocumentNumber.valid) {
            line2 = line2.replace(documentNumber, validatedDocumentNumber.documentNumber)
            documentNumber = validatedDocumentNumber.documentNumber
        }

        val dateOfBirthChecksumIsValid = calculateCheckDigit(dateOfBirth).toString() == birthDateCheck
        val dateOfExpirationChecksumIsValid = calculateCheckDigit(dateOfExpiry).toString() == expirationDateCheck
        // The composite covers number and check, birth date and check, and expiry through the
        // optional check digit. Nationality and sex are skipped.
        val compositeChecksumValidationString: String = line2.substring(0, 10) + line2.substring(13, 20) + line2.substring(21, 43)
        val compositeChecksumIsValid = calculateCheckDigit(compositeChecksumValidationString).toString() == linesCheckSum2
        // An empty optional field passes when it is 14 fillers and its check slot holds '<' or
        // '0'; otherwise the computed digit must match. A field cleared by the truncation handling
        // is empty, so calculateCheckDigit returns null and the computed-digit match fails.
        val optionalChecksumIsValid = ((linesCheckSum1 == "<" || linesCheckSum1 == "0") && optional == "<<<<<<<<<<<<<<") || calculateCheckDigit(optional).toString() == linesCheckSum1

        val line1IsCorrectLength = line1.length == 44
        val line2IsCorrectLength = line2.length == 44

        // Only 'P' counts as a valid document code on this layout.
        val hasLetterPIsValid = line1[0] == 'P'

        val passedChecks = listOf(
            if (validatedDocumentNumber.valid) 1 else 0,
            if (dateOfBirthChecksumIsValid) 1 else 0,
            if (dateOfExpirationChecksumIsValid) 1 else 0,
            if (compositeChecksumIsValid) 1 else 0,
            if (optionalChecksumIsValid) 1 else 0,
        )

        val correctLineLengths = listOf(
            if (line1IsCorrectLength) 1 else 0,
            if (line2IsCorrectLength) 1 else 0,
        )

        val hasLetterP = if (hasLetterPIsValid) 1 else 0

        // The base of 1 keeps a line that fails everything above a score of zero.
        val quality = (passedChecks.sum() * 10) + correctLineLengths.sum() + hasLetterP + 1

        // The maximum is 5×10 + 2 + 1 + 1 = 54.
        val score = 100f * quality / 54

        return MrzData(
            mrzString = mrz.joinToString("\n"),
            format = MrzType.TD3,
            documentType = documentCode.toString(),
            documentSubType = typeSecond,
            issuingCountry = countryCode,
            surname = realLastName,
            names = realFirstNames,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasLetterPIsValid,
            sex = sex,
            optional1 = optional,
            documentNumberCheckDigit = documentNumberCheck,
            dateOfBirthCheckDigit = birthDateCheck,
            dateOfExpiryCheckDigit = expirationDateCheck,
            optional1CheckDigit = linesCheckSum1,
            compositeCheckDigit = linesCheckSum2,
            isDocumentNumberValid = validatedDocumentNumber.valid,
            isDateOfBirthValid = dateOfBirthChecksumIsValid,
            isDateOfExpiryValid = dateOfExpirationChecksumIsValid,
            isCompositeValid = compositeChecksumIsValid,
            isLine1LengthValid = line1IsCorrectLength,
            isLine2LengthValid = line2IsCorrectLength,
            isOptional1Valid = optionalChecksumIsValid,
            score = score,
            biometricPassportNfcKey = calculateBiometricPassportNfcKey(
                documentNumber,
                documentNumberCheck,
                dateOfBirth,
                birthDateCheck,
                dateOfExpiry,
                expirationDateCheck,
            ),
            dateOfBirthRaw = dateOfBirth,
            dateOfExpiryRaw = dateOfExpiry,
            nationality = nationality,
        )
    }

    /**
     * Parse MRV-A (Machine Readable Visa Type A)
     */
    private fun parseMRVA(mrz: List<String>): MrzData {
        // Visa type A uses 44-character lines.
        return parseMRV(mrz, 44)
    }

    /**
     * Parse MRV-B (Machine Readable Visa Type B)
     */
    private fun parseMRVB(mrz: List<String>): MrzData {
        // Visa type B uses 36-character lines.
        return parseMRV(mrz, 36)
    }

    private fun parseMRV(mrz: List<String>, lineLength: Int): MrzData {
        var line1 = mrz[0]
        var line2 = mrz[1]

        // Fill the end of lines shorter than lineLength with '<'
        while (line1.length < lineLength) line1 += '<'
        while (line2.length < lineLength) line2 += '<'

        val documentCode = line1.first()
        val typeSecond = line1.substring(1, 2).let { if (it == "<") null else it }
        val countryCode = line1.substring(2, 5)
        val names = line1.substring(5, lineLength).split("<<", limit = 2).toMutableList()
        if (names.size < 2)
            names.add(String.EMPTY)

        val lastName = names[0]
        val firstName = names[1]

        val realLastName = lastName.replace('<', ' ').trim().removeDoubleSpaces()
        // Unlike the other parsers, everything after the first "<<" is kept, so any further "<<"
        // inside the given names becomes a space.
        val realFirstNames = firstName.replace('<', ' ').trim().removeDoubleSpaces()
        var documentNumber = line2.substring(0, 9)
        var documentNumberCheck = line2.substring(9, 10)
        val nationality = line2.substring(10, 13)
        val dateOfBirth = line2.substring(13, 19)
        val birthDateCheck = line2.substring(19, 20)
        val sex = line2.substring(20, 21)
        val dateOfExpiry = line2.substring(21, 27)
        val expirationDateCheck = line2.substring(27, 28)
        var optional = line2.substring(28, lineLength)

        // Handle documents with truncated document numbers (marked with < in check digit position)
        if (documentNumberCheck == "<") {
            val processedResult = processTruncatedDocumentNumber(documentNumber, optional)
            documentNumber = processedResult.first
            documentNumberCheck = processedResult.second
            optional = String.EMPTY
        }

        val validatedDocumentNumber = validateDocumentNumber(documentNumber, documentNumberCheck)
        if (validatedDocumentNumber.valid) {
            line2 = line2.replace(documentNumber, validatedDocumentNumber.documentNumber)
            documentNumber = validatedDocumentNumber.documentNumber
        }

        val dateOfBirthChecksumIsValid = calculateCheckDigit(dateOfBirth).toString() == birthDateCheck
        val dateOfExpirationChecksumIsValid = calculateCheckDigit(dateOfExpiry).toString() == expirationDateCheck

        val line1IsCorrectLength = line1.length == lineLength
        val line2IsCorrectLength = line2.length == lineLength

        val hasLetterVIsValid = line1[0] == 'V'

        // Only three check digits are scored here; no composite digit is read on this layout.
        val passedChecks = listOf(
            if (validatedDocumentNumber.valid) 1 else 0,
            if (dateOfBirthChecksumIsValid) 1 else 0,
            if (dateOfExpirationChecksumIsValid) 1 else 0,
        )

        val correctLineLengths = listOf(
            if (line1IsCorrectLength) 1 else 0,
            if (line2IsCorrectLength) 1 else 0,
        )

        val hasLetterV = if (hasLetterVIsValid) 1 else 0

        val quality = (passedChecks.sum() * 10) + correctLineLengths.sum() + hasLetterV + 1

        // With three checksums the maximum is 3*10 + 2 + 1 + 1 = 34.
        val maxPossibleScore = 34

        val score = 100f * quality / maxPossibleScore

        // The format is inferred from the width, so any width other than 44 is reported as MRVB.
        return MrzData(
            mrzString = mrz.joinToString("\n"),
            format = if (lineLength == 44) MrzType.MRVA else MrzType.MRVB,
            documentType = documentCode.toString(),
            documentSubType = typeSecond,
            issuingCountry = countryCode,
            surname = realLastName,
            names = realFirstNames,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasLetterVIsValid,
            sex = sex,
            optional1 = optional,
            documentNumberCheckDigit = documentNumberCheck,
            dateOfBirthCheckDigit = birthDateCheck,
            dateOfExpiryCheckDigit = expirationDateCheck,
            isDocumentNumberValid = validatedDocumentNumber.valid,
            isDateOfBirthValid = dateOfBirthChecksumIsValid,
            isDateOfExpiryValid = dateOfExpirationChecksumIsValid,
            isLine1LengthValid = line1IsCorrectLength,
            isLine2LengthValid = line2IsCorrectLength,
            score = score,
            biometricPassportNfcKey = calculateBiometricPassportNfcKey(
                documentNumber,
                documentNumberCheck,
                dateOfBirth,
                birthDateCheck,
                dateOfExpiry,
                expirationDateCheck,
            ),
            dateOfBirthRaw = dateOfBirth,
            dateOfExpiryRaw = dateOfExpiry,
            nationality = nationality,
        )
    }

    /**
     * Parse Dutch Driving License format
     */
    private fun parseDutchDrivingLicense(mrz: List<String>): MrzData {
        // Reads only the first line; any other lines are ignored.
        var line1 = mrz[0]

        while (line1.length < 30) line1 += '<'

        // Single-line layout: code at 0, chip at 1, issuing state 2–4, version at 5, document
        // number 6–15, random 16–28 and a line check digit at 29.
        val documentCode = line1.substring(0, 1)
        val chip = line1.substring(1, 2)
        val countryCode: String = line1.substring(2, 5)
        val version = line1.substring(5, 6)
        val documentNumber = line1.substring(6, 16)
        val random = line1.substring(16, 29)
        val lastCheckSum = line1.substring(29, 30)

        // The line check digit covers all 29 characters before it.
        val calculatedCompositeCheck = calculateCheckDigit(line1.substring(0, 29)).toString()
        val lastCheckSumIsValid = calculatedCompositeCheck == lastCheckSum

        val line1IsCorrectLength = line1.length == 30
        val hasDCodeIsValid = documentCode == "D"

        // Example: a valid check, a 30-character line and code "D" give 10 + 1 + 1 = 12, and with
        // the base of 1 that is 13 out of 13, a score of 100.
        val quality = (if (lastCheckSumIsValid) 1 else 0) * 10 + (if (line1IsCorrectLength) 1 else 0) + (if (hasDCodeIsValid) 1 else 0)
        val score = 100f * (quality + 1) / 13

        return MrzData(
            mrzString = line1,
            format = MrzType.EDL_NL,
            documentType = documentCode,
            documentSubType = null,
            issuingCountry = countryCode,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasDCodeIsValid,
            chip = chip,
            version = version,
            random = random,
            lineCheckDigit = lastCheckSum,
            isLine1LengthValid = line1IsCorrectLength,
            isLineValid = lastCheckSumIsValid,
            dutchDrivingLicenseNfcKey = calculateDutchDrivingLicenseNfcKey(line1),
            score = score,
        )
    }

    private fun parseFrenchIdentityCard(mrz: List<String>): MrzData {
        var line1 = mrz[0]
        var line2 = mrz[1]

        // Fill the end of lines shorter than 36 characters with '<'
        while (line1.length < 36) line1 += '<'
        while (line2.length < 36) line2 += '<'

        // Column 1 is skipped and no subtype is reported for this layout.
        val documentCode = line1.substring(0, 1)
        val typeSecond: String? = null
        val issuingCountryCode = line1.substring(2, 5)
        val nameGroup = line1.substring(5, 30)
        val lastName = nameGroup.replace('<', ' ').trim()
        var departmentOfIssuance = line1.substring(30, 33)
        // These three characters are kept as officeOfIssuance; they are not validated here.
        val officeOfIssuance = line1.substring(33, 36)
        val dateOfIssue = line2.substring(0, 4)
        if (departmentOfIssuance == "<<<") {
            departmentOfIssuance = line2.substring(4, 7)
        }

        val documentNumberPart = line2.substring(7, 12)
        // The document number is the whole of columns 0–11, so it also contains the date-of-issue
        // and department characters sliced above.
        val documentNumber = line2.substring(0, 12)
        val documentNumberCheck = line2.substring(12, 13)
        val firstNames = line2.substring(13, 27)

        // Double and single fillers both become spaces and runs of spaces then collapse, so given
        // names separated by "<<" end up single-spaced.
        val firstNamesFiltered = firstNames.replace("<<", " ").replace("<", " ").trim().removeDoubleSpaces()
        val dateOfBirth = line2.substring(27, 33)
        val dateOfBirthCheck = line2.substring(33, 34)
        val sex = line2.substring(34, 35)
        val compositeCheck = line2.substring(35, 36)

        val documentNumberChecksumIsValid = calculateCheckDigit(documentNumber).toString() == documentNumberCheck
        val dateOfBirthChecksumIsValid = calculateCheckDigit(dateOfBirth).toString() == dateOfBirthCheck

        val calculatedCompositeCheck = calculateCheckDigit(line1.substring(0, 36) + line2.substring(0, 35)).toString()

        val compositeIsValid = calculatedCompositeCheck == compositeCheck

        val line1IsCorrectLength = line1.length == 36
        val line2IsCorrectLength = line2.length == 36

        val hasIInFirstLineCodeIsValid = documentCode == "I"

        val passedChecks = listOf(
            if (documentNumberChecksumIsValid) 1 else 0,
            if (dateOfBirthChecksumIsValid) 1 else 0,
            if (compositeIsValid) 1 else 0,
        )

        val correctLineLengths = listOf(
            if (line1IsCorrectLength) 1 else 0,
            if (line2IsCorrectLength) 1 else 0,
        )

        val hasIInFirstLine = if (hasIInFirstLineCodeIsValid) 1 else 0
        val qualityNumber = (passedChecks.sum() * 10) + correctLineLengths.sum() + hasIInFirstLine + 1

        // Out of 34: three checks at 10, two lengths, the code and the base of 1.
        val qualityPercentage = 100f * qualityNumber / 34

        return MrzData(
            mrzString = mrz.joinToString("\n"),
            format = MrzType.ID_FRA,
            documentType = documentCode,
            documentSubType = typeSecond,
            issuingCountry = issuingCountryCode,
            surname = lastName,
            names = firstNamesFiltered,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasIInFirstLineCodeIsValid,
            sex = sex,
            optional1 = documentNumberPart,
            departmentOfIssuance = departmentOfIssuance,
            officeOfIssuance = officeOfIssuance,
            dateOfIssueString = dateOfIssue,
            documentNumberCheckDigit = documentNumberCheck,
            dateOfBirthCheckDigit = dateOfBirthCheck,
            compositeCheckDigit = compositeCheck,
            isDocumentNumberValid = documentNumberChecksumIsValid,
            isDateOfBirthValid = dateOfBirthChecksumIsValid,
            isCompositeValid = compositeIsValid,
            isLine1LengthValid = line1IsCorrectLength,
            isLine2LengthValid = line2IsCorrectLength,
            score = qualityPercentage,
            dateOfBirthRaw = dateOfBirth,
        )
    }

    /**
     * Computes a weighted check digit: each character's value times its cyclic weight, summed,
     * modulo 10. It returns null for blank input or any character missing from checkCodes, and
     * callers then compare the text "null", which never matches.
     */
    private fun calculateCheckDigit(str: String): Int? {
        // Only blank input is rejected here; an all-filler string is not blank and gives 0.
        if (str.isBlank()) return null
        // Example: "520727" gives 5×7 + 2×3 + 0×1 + 7×7 + 2×3 + 7×1 = 103, so the check digit is
        // 3. The return inside the lambda exits the whole function on the first unknown character.
        return str.mapIndexed { i, char -> (checkCodes[char] ?: return null) * checkWeights[i % 3] }.sum().rem(10)
    }

    /**
     * Drops the first and last characters of the line, so a 30-character line gives a 28-character
     * key.
     */
    private fun calculateDutchDrivingLicenseNfcKey(mrz: String): String {
        return mrz
            .drop(1)
            .dropLast(1)
    }

    /**
     * The key is the document number (padded with '<' to 9 characters), the date of birth and the
     * date of expiry, each followed by its check digit.
     */
    private fun calculateBiometricPassportNfcKey(
        documentNumber: String,
        documentNumberCheckDigit: String,
        dateOfBirth: String,
        dateOfBirthCheckDigit: String,
        dateOfExpiry: String,
        dateOfExpiryCheckDigit: String,
    ): String {
        // padEnd only lengthens the number; an extended number from processTruncatedDocumentNumber
        // stays longer than 9. A standard key is 9 + 1 + 6 + 1 + 6 + 1 = 24 characters.
        val paddedDocumentNumber = documentNumber.padEnd(9, '<')
        return paddedDocumentNumber + documentNumberCheckDigit + dateOfBirth + dateOfBirthCheckDigit + dateOfExpiry + dateOfExpiryCheckDigit
    }

    /**
     * Result of validateDocumentNumber. documentNumber may be the O-to-0 corrected spelling, but
     * only when valid is true.
     */
    data class DocumentNumberValidationResult(
        val valid: Boolean,
        val documentNumber: String,
    )

    /**
     * Collapses each run of two or more spaces into one and trims the ends.
     */
    private fun String.removeDoubleSpaces(): String = replace("  +".toRegex(), " ").trim()

    /**
     * Chooses a parser from the document's declared MRZ type, or from the line shape when no type
     * is declared.
     */
    internal fun parse(
        mrz: ArrayList<String>,
        document: Document,
    ): MrzData? {
        if (document.mrzType == null) {
            // Three lines with a 30-character first line are treated as TD1, and two lines with a
            // 44-character first line as TD3.
            if (mrz.size == 3 && mrz[0].length == 30) return parseTD1(mrz)
            if (mrz.size == 2 && mrz[0].length == 44) return parseTD3(mrz)
        }

        /**
         * Any case not returned above is passed on to another parse overload with the document's
         * declared type.
         */
        return parse(mrz, document.mrzType)
    }

    /**
     * Uses the given type directly; line counts and lengths are not checked before the chosen
     * parser indexes into them.
     */
    internal fun parse(
        mrz: ArrayList<String>,
        format: MrzType,
    ): MrzData {
        // MRVA and MRVB both go to parseMRV, with widths 44 and 36.
        return when (format) {
            MrzType.TD1 -> parseTD1(mrz)
            MrzType.TD2 -> parseTD2(mrz)
            MrzType.TD3 -> parseTD3(mrz)
            MrzType.MRVA -> parseMRV(mrz, 44)
            MrzType.MRVB -> parseMRV(mrz, 36)
            MrzType.EDL_NL -> parseDutchDrivingLicense(mrz)
            MrzType.ID_FRA -> parseFrenchIdentityCard(mrz)
        }
    }

    /**
     * Parse function accepting the format name; falls back to TD1/TD3 detection when no format is given
     */
    internal fun parse(
        mrz: ArrayList<String>,
        format: String?,
    ): MrzData? {
        // Names are matched without regard to case using Locale.ROOT, so the device language
        // cannot change how they lowercase.
        when (format?.lowercase(Locale.ROOT)) {
            "edl_nl" -> return parseDutchDrivingLicense(mrz)
            "td1" -> return parseTD1(mrz)
            "td2" -> return parseTD2(mrz)
            "td3" -> return parseTD3(mrz)
            "mrva" -> return parseMRV(mrz, 44)
            "mrvb" -> return parseMRV(mrz, 36)
            "id_fr" -> return parseFrenchIdentityCard(mrz)
        }

        // A null or empty name falls back to shape detection; an unknown non-empty name skips it
        // and returns null.
        if (format.isNullOrEmpty()) {
            if (mrz.size == 3 && mrz[0].length == 30) return parseTD1(mrz)
            if (mrz.size == 2 && mrz[0].length == 44) return parseTD3(mrz)
        }

        // Returns null when no known name matched and the line shape fits neither TD1 nor TD3.
        return null
    }

    /**
     * Parses with an explicit type and converts the record into the library's public result type.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    fun parseToResult(
        mrz: ArrayList<String>,
        format: MrzType,
    ): MrzDataResult {
        return parse(mrz, format).toMrzDataResult()
    }

    /**
     * Alternative parse function accepting MrzFormat directly
     */
    internal fun parse(
        mrz: List<String>,
        format: MrzFormat,
    ): MrzData? {
        // Any MrzFormat value without a branch here yields null instead of a parse.
        return when (format) {
            MrzFormat.td1Format -> parseTD1(mrz)
            MrzFormat.td2Format -> parseTD2(mrz)
            MrzFormat.td3Format -> parseTD3(mrz)
            MrzFormat.mrvaFormat -> parseMRVA(mrz)
            MrzFormat.mrvbFormat -> parseMRVB(mrz)
            MrzFormat.edlNlFormat -> parseDutchDrivingLicense(mrz)
            MrzFormat.idFrFormat -> parseFrenchIdentityCard(mrz)
            else -> null
        }
    }

    /**
     * Parse TD2 format
     */
    private fun parseTD2(mrz: List<String>): MrzData {
        // Needs at least two lines; a shorter list throws IndexOutOfBoundsException.
        var line1 = mrz[0]
        var line2 = mrz[1]

        // TD2 lines are 36 characters long
        while (line1.length < 36) line1 += '<'
        while (line2.length < 36) line2 += '<'

        val documentCode = line1.first()
        val typeSecond = line1.substring(1, 2).let { if (it == "<") null else it }
        val countryCode = line1.substring(2, 5)
        val names = line1.substring(5, 36).split("<<", limit = 2).toMutableList()
        if (names.size < 2)
            names.add(String.EMPTY)

        val lastName = names[0].replace('<', ' ').trim().removeDoubleSpaces()
        val firstName = names[1].split("<<")[0].replace('<', ' ').trim().removeDoubleSpaces()

        var documentNumber = line2.substring(0, 9)
        var documentNumberCheck = line2.substring(9, 10)
        val nationality = line2.substring(10, 13)
        val birthDate = line2.substring(13, 19)
        val birthDateCheck = line2.substring(19, 20)
        val sex = line2.substring(20, 21)
        val expirationDate = line2.substring(21, 27)
        val expirationDateCheck = line2.substring(27, 28)
        // Optional data is columns 28–34, and column 35 is the composite check digit.
        var optional = line2.substring(28, 35)
        val finalCheck = line2.substring(35, 36)

        // Handle documents with truncated document numbers
        if (documentNumberCheck == "<") {
            val processedResult = processTruncatedDocumentNumber(documentNumber, optional)
            documentNumber = processedResult.first
            documentNumberCheck = processedResult.second
            optional = String.EMPTY
        }

        val validatedDocumentNumber = validateDocumentNumber(documentNumber, documentNumberCheck)
        val documentNumberIsValid = validatedDocumentNumber.valid
        if (documentNumberIsValid) {
            line2 = line2.replace(documentNumber, validatedDocumentNumber.documentNumber)
            documentNumber = validatedDocumentNumber.documentNumber
        }

        val dateOfBirthChecksumIsValid = calculateCheckDigit(birthDate).toString() == birthDateCheck
        val dateOfExpirationChecksumIsValid = calculateCheckDigit(expirationDate).toString() == expirationDateCheck

        // The composite covers number and check, birth date and check, and expiry through the
        // optional data, skipping nationality and sex.
        val compositeChecksumValidationString: String = line2.substring(0, 10) + line2.substring(13, 20) + line2.substring(21, 35)
        val compositeChecksumIsValid: Boolean = calculateCheckDigit(compositeChecksumValidationString).toString() == finalCheck

        val line1IsCorrectLength = line1.length == 36
        val line2IsCorrectLength = line2.length == 36

        // I, A or C count as a valid document code, as on TD1.
        val hasLetterIACIsValid = "IAC".contains(line1[0])

        val passedChecks = listOf(
            if (documentNumberIsValid) 1 else 0,
            if (dateOfBirthChecksumIsValid) 1 else 0,
            if (dateOfExpirationChecksumIsValid) 1 else 0,
            if (compositeChecksumIsValid) 1 else 0,
        )

        val correctLineLengths = listOf(
            if (line1IsCorrectLength) 1 else 0,
            if (line2IsCorrectLength) 1 else 0,
        )

        val hasLetterIAC = if (hasLetterIACIsValid) 1 else 0

        val quality = (passedChecks.sum() * 10) + correctLineLengths.sum() + hasLetterIAC + 1

        // The maximum is 4×10 + 2 + 1 + 1 = 44, so a fully valid TD2 scores 100.
        val score = 100f * quality / 44

        return MrzData(
            mrzString = mrz.joinToString("\n"),
            format = MrzType.TD2,
            documentType = documentCode.toString(),
            documentSubType = typeSecond,
            issuingCountry = countryCode,
            surname = lastName,
            names = firstName,
            documentNumber = documentNumber,
            isDocumentCodeValid = hasLetterIACIsValid,
            sex = sex,
            optional1 = optional,
            documentNumberCheckDigit = documentNumberCheck,
            dateOfBirthCheckDigit = birthDateCheck,
            dateOfExpiryCheckDigit = expirationDateCheck,
            compositeCheckDigit = finalCheck,
            isDocumentNumberValid = documentNumberIsValid,
            isDateOfBirthValid = dateOfBirthChecksumIsValid,
            isDateOfExpiryValid = dateOfExpirationChecksumIsValid,
            isCompositeValid = compositeChecksumIsValid,
            isLine1LengthValid = line1IsCorrectLength,
            isLine2LengthValid = line2IsCorrectLength,
            score = score,
            biometricPassportNfcKey = calculateBiometricPassportNfcKey(
                documentNumber,
                documentNumberCheck,
                birthDate,
                birthDateCheck,
                expirationDate,
                expirationDateCheck,
            ),
            dateOfBirthRaw = birthDate,
            dateOfExpiryRaw = expirationDate,
            nationality = nationality,
        )
    }
}
