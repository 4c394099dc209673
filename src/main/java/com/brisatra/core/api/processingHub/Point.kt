/*
 * Serializable pair of float coordinates for a two-dimensional point.
 */
package com.brisatra.core.api.processingHub

import kotlinx.serialization.Serializable

@Serializable
internal data class Point(
    val x: Float,
    val y: Float
)
