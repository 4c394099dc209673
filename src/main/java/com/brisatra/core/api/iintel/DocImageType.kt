/*
 * Marks a document image as primary or secondary; serialized as lowercase names.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DocImageType {
  @SerialName("primary")
  Primary,

  @SerialName("secondary")
  Secondary,
}
