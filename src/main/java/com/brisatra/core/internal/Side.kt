/*
 * Names the sides of a document; opposite swaps FRONT and BACK and sends MRZ_SIDE and UNKNOWN to
 * UNKNOWN.
 */
package com.brisatra.core.internal

enum class Side {
    FRONT,
    BACK,
    MRZ_SIDE,
    UNKNOWN;

    fun opposite(): Side = when (this) {
        FRONT -> BACK
        BACK -> FRONT
        else -> UNKNOWN
    }

    override fun toString(): String = when (this) {
        FRONT -> "FRONT"
        BACK -> "BACK"
        MRZ_SIDE -> "MRZ_SIDE"
        UNKNOWN -> "UNKNOWN"
    }
}
