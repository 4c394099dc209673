/*
 * Serializable page: an original image, its type, and an optional roi.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
data class DocumentPage(
  val image_original: ImageData,
  val type: DocImageType,
  val roi: Roi? = null,
)
