/*
 * Serializable request body carrying id_model, image_id, a Side and a roi point list.
 */
package com.brisatra.core.api.processingHub

import kotlinx.serialization.Serializable

@Serializable
internal data class VIZRequestData(
    val id_model: String,
    val image_id: String,
    val side: Side,
    val roi: List<Point>,
) {
    companion object
}
