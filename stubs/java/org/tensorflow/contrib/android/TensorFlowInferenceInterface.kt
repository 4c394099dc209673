// Stand-in for TensorFlow Mobile's org.tensorflow.contrib.android.TensorFlowInferenceInterface (its natives are
// Android-only and no served package runs these graphs): reads the graph it is given, takes the inputs fed,
// and fills each fetched output with zeros of the size asked.
package org.tensorflow.contrib.android

import android.content.res.AssetManager
import java.io.InputStream
import java.nio.FloatBuffer

class TensorFlowInferenceInterface(model: InputStream) {
    /** The graph's bytes, read whole. */
    val graph: ByteArray = model.use { it.readBytes() }

    constructor(assetManager: AssetManager, model: String) : this(assetManager.open(model))

    fun feed(inputName: String, src: FloatArray, vararg dims: Long) {}

    fun feed(inputName: String, src: FloatBuffer, vararg dims: Long) {}

    fun run(outputNames: Array<String>) {}

    fun fetch(outputName: String, dst: FloatArray) = dst.fill(0f)
}
