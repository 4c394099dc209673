/*
 * Lists the MRZ document formats with string values; two entries serialize under explicit
 * @SerialName names.
 */
package com.brisatra.core.ocr.parser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MrzType(val value: String) {
    TD1("td1"),
    TD2("td2"),
    TD3("td3"),

    MRVA("mrvA"),
    MRVB("mrvB"),

    @SerialName("DUTCH_DRIVING_LICENCE")
    EDL_NL("edlNl"),

    @SerialName("FRENCH_IDENTITY_CARD")
    ID_FRA("idFra")

}
