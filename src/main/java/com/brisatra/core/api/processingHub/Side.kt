/*
 * Serializable two-value enum, FRONT or BACK, encoded by constant name by default.
 */
package com.brisatra.core.api.processingHub

import kotlinx.serialization.Serializable

@Serializable
enum class Side {
    FRONT, BACK
}
