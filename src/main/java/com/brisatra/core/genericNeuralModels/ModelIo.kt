/*
 * Describes one model tensor; each getter reads a fixed position of shape.
 */
package com.brisatra.core.genericNeuralModels

import kotlinx.serialization.Serializable

@Serializable
class ModelIo {
    var name: String? = null
    var shape: LongArray? = null
    var type: String? = null

    /**
     * Zero only when shape is null; shape [1, 128] gives batchSize 1, sequenceSize 128, and width
     * throws IndexOutOfBounds.
     */
    val batchSize: Long
        get() = shape?.get(0) ?: 0
    val sequenceSize : Long
        get() = shape?.get(1) ?: 0

    val width: Long
        get() = shape?.get(2) ?: 0

    val height: Long
        get() = shape?.get(3) ?: 0

    val channels: Long
        get() = shape?.get(4) ?: 0

    val activations: Long
        get() = shape?.get(5) ?: 0

    companion object {

    }
}
