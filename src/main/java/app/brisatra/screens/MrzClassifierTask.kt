/*
 * Runs as a queued task that takes prefix lines from the native bridge and feeds the first line to
 * the classifier. Each resolved prefix character is then checked against its label confidence. A
 * failed precondition throws IllegalStateException from check. Missing lines or no matching format
 * end the task without posting anything.
 */
package app.brisatra.screens

import androidx.lifecycle.MutableLiveData
import com.brisatra.core.detection.mrzDetector.NativeCharBridge
import com.brisatra.core.ocr.parser.MrzCodeResolver
import com.brisatra.core.ocr.parser.MrzFormat

/**
 * Classifies the first characters of a located MRZ and posts the matching MRZ format
 * when every prefix character is recognised with enough confidence.
 */
class MrzClassifierTask(
    val mrzLocation: ScanFrame,
    val classifier: MrzClassifier,
    val prefixResult: MutableLiveData<MrzPrefixResult>
) :
    QueuedTask {

    override fun execute() {
        // When the bridge returns null, the task ends quietly without posting a result.
        NativeCharBridge.rotatedPrefixLines(mrzLocation)?.run {
            check(this.isNotEmpty()) { "No MRZ found to classify" }
            // The first line must hold at least 5120 values, and only the first 5120 are passed to
            // the classifier.
            check(
                first().count() >= 5120
            ) { "Did not find enough chars to identify document" }

            val labels = classifier.classify(
                this.first().take(5120)
                    .toFloatArray(), 1
            )

            check(labels.isNotEmpty()) { "No prefix found" }
            // Takes up to five labels and then requires all five, so a first label list of size 4
            // fails the check.
            val rawPrefix = labels.first().subList(0, minOf(5, labels.first().size))
            check(rawPrefix.size >= 5) { "No prefix found" }
            val mrzPrefix = MrzPrefix(MrzCodeResolver.resolveCode(rawPrefix))

            // zip stops at the shorter list, and each character is mapped through
            // MrzCharTable.charIndex to select its confidence.
            val scoredPrefix = labels.first().zip(mrzPrefix.prefix.toList()).map {
                check(it.second.toString().length == 1) { "Character string can only have 1 char" }
                val labelIndex = MrzCharTable.charIndex[it.second.toString()]
                checkNotNull(labelIndex) { "Given label not in the label map" }
                it.first.confidences[labelIndex]
            }.all { confidence -> confidence >= 0.8f }

            if (scoredPrefix) {

                MrzFormat.findByPrefixAndSizes(
                    mrzPrefix,
                    mrzLocation.lineSizes
                )?.run {
                    /** MRZ Classifier finished*/
                    prefixResult.postValue(
                        MrzPrefixResult(mrzPrefix, mrzLocation, this)
                    )
                }
            }
        }
    }
}
