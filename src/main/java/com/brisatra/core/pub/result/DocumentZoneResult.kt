/*
 * Immutable value for one document zone: title, side, rectangle bounds and a block flag.
 */
package com.brisatra.core.pub.result

import kotlinx.serialization.Serializable

/**
 * Generated serializer lets zone results be encoded and decoded by kotlinx.serialization.
 */
@Serializable
data class DocumentZoneResult(
    val title: String,
    val side: String,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val block: Boolean,
)
