/*
 * Holds one parsed machine-readable zone as a serializable record: the raw text and its format,
 * the extracted fields with their check digits, a score and per-field validity flags. Two computed
 * properties turn the birth and expiry strings into Date values through the parseDate extension.
 */
package com.brisatra.core.pub.result

import com.brisatra.core.ocr.parser.MrzType
import kotlinx.serialization.Serializable
import app.brisatra.screens.parseDate
import java.util.Date

/**
 * The class derives none of its fields or flags itself; every value comes from the constructor.
 */
@Serializable
public data class MrzDataResult(
    val mrzString: String,
    val format: MrzType,

    val documentType: String,
    val documentSubType: String?,
    val countryCode: String,
    val surname: String?,
    val givenNames: String?,
    val documentNumber: String,
    val documentNumberCheckDigit: String?,
    val nationality: String?,
    val dateOfBirth: String?,
    val dateOfBirthCheckDigit: String?,
    val sex: String?,
    val dateOfExpiry: String?,
    val dateOfExpiryCheckDigit: String?,
    val optionalData: String?,
    val optionalDataCheckDigit: String?,
    val optionalDataTwo: String?,
    val compositeCheckDigit: String?,

    val documentSpecificData: DocumentSpecificData?,
    val nfcKey: String?,

    val validityScore: Float,
    val isNfcKeyValid: Boolean?,
    val isDocumentCodeValid: Boolean,
    val isDocumentNumberValid: Boolean?,
    val isDateOfBirthValid: Boolean?,
    val isDateOfExpiryValid: Boolean?,
    val isCompositeValid: Boolean?,
    val isOptionalDataValid: Boolean?,
    val isLine1LengthValid: Boolean,
    val isLine2LengthValid: Boolean?,
    val isLine3LengthValid: Boolean?
) {
    /**
     * Each read builds a new Date receiver and calls parseDate again, so nothing is cached. With
     * no backing field, kotlinx.serialization leaves this property out of the serialized form.
     */
    val dateOfBirthParsed: Date?
        get() = Date().parseDate(dateOfBirth, true)

    /**
     * Same as the birth date but passes false. A null dateOfExpiry goes straight to parseDate.
     */
    val dateOfExpiryParsed: Date?
        get() = Date().parseDate(dateOfExpiry, false)
}
