package com.brisatra.core

import android.content.Context

import androidx.annotation.RestrictTo

import com.brisatra.core.extensions.EMPTY

/**
 * DocumentType enum class
 *
 * Enumeration type for document types.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class DocumentType(var code: String) {
  Passport("P"),
  IdentityCard("I"),
  DrivingLicense("D"),
  RefugeeTravelDocument("R"),
  EmergencyPassport("PE"),
  ResidencePermitI("IT"), //EU & EEA citizen
  ResidencePermitII("IR"),
  Visa("V"),
  Unknown(String.EMPTY);

  /**
   * Companion object consisting of methods related to parsing the document type.
   *
   */
  companion object DocumentTypeParser {
    /**
     * Parse an MRZ document code into a document type.
     *
     * @param code MRZ document code (usually first letter or letters of the document code)
     * @return Matching document type, or [Unknown] if the code is not recognized
     */
    fun fromCode(code: String?): DocumentType {
      // MRZ filler '<' is removed wherever it appears and whitespace is trimmed, so "P<" and " I "
      // resolve to Passport and IdentityCard. A null code stays null through let and falls to
      // Unknown.
      return code?.replace("<", String.EMPTY)?.trim().let {
        // Several codes share one type: PD, PA, PS, PC, PP, PL, PM and PV give Passport, IW gives
        // ResidencePermitII and CA gives ResidencePermitI, so code does not round-trip for these.
        when (it) {
          "P" -> Passport
          "I" -> IdentityCard
          "D" -> DrivingLicense
          "R" -> RefugeeTravelDocument
          "IT" -> ResidencePermitI
          "IR" -> ResidencePermitII
          "IW" -> ResidencePermitII
          "PD" -> Passport
          "V" -> Visa
          "PE" -> EmergencyPassport
          "PA" -> Passport
          "PS" -> Passport
          "PC" -> Passport
          "PP" -> Passport
          "PL" -> Passport
          "PM" -> Passport
          "PV" -> Passport
          "CA" -> ResidencePermitI
          else -> Unknown
        }
      }
    }

    /**
     * Get localized document name based on the document type
     *
     * @param context Context used for retrieving localized strings
     * @param code MRZ document code
     * @return Document name localized for the given context
     */
    fun getLocalizedName(context: Context, code: String): String {
      // Goes through fromCode, so padded codes and aliases get the same name as their base type.
      return when (fromCode(code)) {
        Passport -> context.getString(R.string.PASSPORT)
        IdentityCard -> context.getString(R.string.ID_CARD)
        DrivingLicense -> context.getString(R.string.DRIVING_LICENCE)
        RefugeeTravelDocument -> context.getString(R.string.REF_TRAVEL_DOC)
        EmergencyPassport -> context.getString(R.string.EMERGENCY_PASSPORT)
        ResidencePermitI -> context.getString(R.string.RESIDENCE_PERMIT_I_III_EU)
        ResidencePermitII -> context.getString(R.string.RESIDENCE_PERMIT_II_IV)
        Visa -> context.getString(R.string.VISA)
        else -> context.getString(R.string.UNKNOWN_DOCUMENT)
      }
    }
  }
}
