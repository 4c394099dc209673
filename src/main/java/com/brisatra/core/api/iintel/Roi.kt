package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

/**
 * The document's four corners on a page image, each divided by the image size (0..1).
 */
@Serializable
data class Roi(
    val x1: Float,
    val y1: Float,
    val x2: Float,
    val y2: Float,
    val x3: Float,
    val y3: Float,
    val x4: Float,
    val y4: Float,
)
