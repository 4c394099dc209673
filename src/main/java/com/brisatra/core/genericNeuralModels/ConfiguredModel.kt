/*
 * Holds a serializable model description: model names, input and output descriptors, labels and
 * version, each null until deserialized.
 */
package com.brisatra.core.genericNeuralModels

import kotlinx.serialization.Serializable

@Serializable
class ConfiguredModel {
    val models: ArrayList<String>? = null
    var input: ModelIo? = null
    var output: ModelIo? = null
    val labels: Array<String>? = null
    val version: String? = null

    /**
     * Null labels count as 0.
     */
    val numberOfLabels: Int
        get() = labels?.size ?: 0


    companion object {

    }
}
