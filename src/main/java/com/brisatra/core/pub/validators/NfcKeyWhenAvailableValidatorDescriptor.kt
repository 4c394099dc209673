/*
 * Declares a serializable surrogate with an optional document and optional MRZ data, both
 * defaulting to null, under the serial name NfcKeyWhenAvailableValidator.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("NfcKeyWhenAvailableValidator")
data class NfcKeyWhenAvailableValidatorDescriptor(
    val document: DocumentResult? = null,
    val mrzData: MrzDataResult? = null,
)
