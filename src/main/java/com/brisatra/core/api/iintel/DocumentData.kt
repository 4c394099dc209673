/*
 * Serializable holder of one optional model UUID; missing input yields null.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
data class DocumentData(val id_model_uuid: String? = null)
