/*
 * Serializable shape, under the serial name DocumentCountryAllowlistValidator, that the allowlist
 * validator's custom serializer encodes and decodes.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DocumentCountryAllowlistValidator")
data class DocumentCountryAllowDescriptor(
    val document: DocumentResult? = null,
    val countryCodes: MutableList<String>
)
