/*
 * Holds the serializable fields of a country blocklist validator: an optional document and its
 * country codes.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This serial name also becomes the validator's, since its serializer reuses this descriptor.
 */
@Serializable
@SerialName("DocumentCountryBlocklistValidator")
data class DocumentCountryBlockDescriptor(
    val document: DocumentResult? = null,
    val countryCodes: MutableList<String>
)
