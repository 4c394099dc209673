/*
 * Loads the TensorFlow graph asset segnet.pb into an inference interface and keeps the graph's
 * input and output tensor names for feeding and fetching.
 */
package app.brisatra.screens

import android.content.Context

import org.tensorflow.contrib.android.TensorFlowInferenceInterface

internal class SegmentationModel(context: Context) {

  val inputName: String = "conv2d_1_input"
  val outputName: String = "activation_26/truediv"

  val inferenceInterface = TensorFlowInferenceInterface(context.assets, "segnet.pb")

}
