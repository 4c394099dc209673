/*
 * Runs a TensorFlow model over a batch of MRZ line images and turns its scores into a sequence of
 * labels for each step. The constructor loads the model config and the model file once, and
 * deletes both files after reading them. classify reuses the resulting inference interface under a
 * lock. Without a loaded config, every classify call returns an empty MrzClassification.
 */
package app.brisatra.screens

import android.content.Context

import com.brisatra.core.genericNeuralModels.ConfiguredModel
import com.brisatra.core.ocr.classifier.classification.LineClassification
import com.brisatra.core.ocr.classifier.classification.MrzClassification
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.utils.FileHelper

import java.io.File

import org.tensorflow.contrib.android.TensorFlowInferenceInterface

class MrzClassifier(context: Context) {
    val model: ConfiguredModel?
    val inferenceInterface:TensorFlowInferenceInterface?

    init {
        val configFile = configFile(context)
        model = ModelConfigLoader.loadConfiguredModel(configFile)
        configFile.delete()

        val modelFile = File(context.cacheDir, "ocr-mrz-t2/" +model?.models?.first())
        inferenceInterface = if (model != null) TensorFlowInferenceInterface(FileHelper.ArchiveHelper.readFileToStream(modelFile)) else null
        modelFile.delete()
    }

    /**
     * Synchronized because every call feeds, runs and fetches on the one shared inference
     * interface, so concurrent calls would mix their inputs and outputs.
     */
    @Synchronized
    fun classify(input: FloatArray, numSteps: Int): MrzClassification {
        var model = this.model ?: return MrzClassification()
        val width = model.input?.width ?: return MrzClassification()
        val height = model.input?.height ?: return MrzClassification()
        var inputName = model.input?.name ?: return MrzClassification()

        var channels = model.input?.channels ?: 1L
        var outputName = model.output?.name ?: return MrzClassification()
        var numLabels = model.numberOfLabels
        // Items per step, derived from the input length. For example, 2400 floats with height 20,
        // width 10 and 4 steps give a size of 3.
        var size = (input.size / height / width / numSteps).toInt()
        val result = FloatArray(size * numLabels * numSteps)

        var inferenceInterface = inferenceInterface

        if (inferenceInterface == null) {
            Brisatra.logger?.log("Classifier not initialized correctly")
            return MrzClassification()
        }
        inferenceInterface.feed(inputName, input, numSteps.toLong(), size.toLong(), width, height, channels)
        inferenceInterface.run(arrayOf(outputName))
        inferenceInterface.fetch(outputName, result)

        val stepList = MrzClassification()
        for (stepNumber in 0 until numSteps) {
            val oneStep = LineClassification()
            // The output is laid out step by step, and each step holds size slices of numLabels
            // scores. For example, numLabels 3 and size 2 place the slices of step 1 at offsets 6
            // and 9.
            val offset = stepNumber * numLabels * size
            for (textResiduumOffset in offset until (offset + size * numLabels) step numLabels) {
                val resultOfResiduum = result.copyOfRange(textResiduumOffset, textResiduumOffset + numLabels)

                // Index of the highest-scoring label
                var maxIndex = 0
                // On a tie, the lowest index is kept.
                for (z in resultOfResiduum.indices) {
                    if (resultOfResiduum[z] > resultOfResiduum[maxIndex])
                        maxIndex = z
                }

                val label = model.labels?.get(maxIndex)
                // Slots whose best label is missing or empty are dropped, so a step can hold fewer
                // than size results.
                if (label != null && label.isNotEmpty())
                    oneStep.add(
                        TextRecognitionResult(label, resultOfResiduum)
                    )
            }
            stepList.add(oneStep)
        }

        return stepList
    }
}
