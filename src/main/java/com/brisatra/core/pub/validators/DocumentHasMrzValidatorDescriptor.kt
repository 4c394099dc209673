/*
 * Holds the serializable state of DocumentHasMrzValidator under the serial name
 * DocumentHasMrzValidator, with document defaulting to null.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DocumentHasMrzValidator")
data class DocumentHasMrzValidatorDescriptor(
    val document: DocumentResult? = null
)
