package app.brisatra.screens

import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import com.brisatra.core.detection.mrzDetector.DetectionVoteQueue
import com.brisatra.core.detection.mrzDetector.NativeCharBridge
import kotlin.math.roundToInt
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat

internal class DetectionJob(
  val frame: YuvToBitmapConverter,
  val roi: Rect,
  val detectionVoteQueue: DetectionVoteQueue,
  val detectedLocation: MutableLiveData<ScanFrame>,
  val isDetecting: MutableLiveData<Boolean>
) : QueuedTask {

  override fun execute() {

    // Wrap the Y plane in a single-channel Mat
    var yMat = Mat(
      (frame.yPlane.size.toFloat() / frame.yRowStride).roundToInt(),
      frame.yRowStride,
      CvType.CV_8UC1
    )

    // Copy Y data into Mat
    yMat.put(0, 0, frame.yPlane)

    // Crop away the row padding when the stride is wider than the frame
    if (frame.width < frame.yRowStride) {
      // Crop the Mat
      val croppedMat = yMat.submat(org.opencv.core.Rect(0, 0, frame.width, frame.height))

      // Rotate according to the frame rotation
      val rotation = frame.rotationDegrees
      val rotateCode = when (rotation) {
        90 -> Core.ROTATE_90_CLOCKWISE
        180 -> Core.ROTATE_180
        270 -> Core.ROTATE_90_COUNTERCLOCKWISE
        else -> null
      }

      if (rotateCode != null) Core.rotate(croppedMat, croppedMat, rotateCode)
      yMat.release()
      yMat = croppedMat
    } else {
      // Rotate according to the frame rotation
      val rotation = frame.rotationDegrees
      val rotateCode = when (rotation) {
        90 -> Core.ROTATE_90_CLOCKWISE
        180 -> Core.ROTATE_180
        270 -> Core.ROTATE_90_COUNTERCLOCKWISE
        else -> null
      }

      if (rotateCode != null) Core.rotate(yMat, yMat, rotateCode)
    }

    // Pass the grayscale Mat to the detector
    val possibleLocation = NativeCharBridge.locateMrz(
      yMat,
      DetectionJob.validLengths,
      frame.timestamp,
      roi
    )
    if (possibleLocation != null) {
      val lengths = possibleLocation.lineSizes
      // A location is posted only when every line has the same length and that length is allowed
      // for the line count, e.g. two lines of 44 pass, two lines of 30 do not.
      val conditionA = lengths.toSet().size == 1
      // An empty list finds no group, so first() is never evaluated.
      val conditionB = DetectionJob.lengthGroups[lengths.size]?.contains(lengths.first()) ?: false
      if (conditionA && conditionB) {
        detectedLocation.postValue(possibleLocation)
      }
    }
    // The vote is cast for every frame, even when the location was rejected above.
    detectionVoteQueue.addVote(possibleLocation != null)
    // A posted location keeps its own reference to the pixels, so the frame's Mat can go.
    yMat.release()
    // Report the vote that occurs most often, or false when there are no votes
    val mostVoted = VoteGrouping(detectionVoteQueue).eachCount().maxByOrNull { it.value }
    isDetecting.postValue((mostVoted?.toPair() ?: Pair(false, 0)).first)
  }

  companion object {
    /**
     * Lengths given to the detector; lengthGroups keys are line counts.
     */
    private val validLengths = intArrayOf(30, 36, 44)
    private val lengthGroups = mapOf(
      1 to intArrayOf(30),
      2 to intArrayOf(44, 36),
      3 to intArrayOf(30)
    )
  }
}
