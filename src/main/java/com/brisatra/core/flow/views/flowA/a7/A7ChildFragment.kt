/*
 * Runs the MRZ scan step of a document capture flow. It listens to detection state and prefix
 * results from DetectionHub, and locks onto a prefix once detection has been steady for 1.5
 * seconds. It then takes the next relayed frame and a still image, and fetches matching document
 * models in parallel. Classifications of every queued matching prefix are voted per character into
 * MRZ lines, which are parsed, validated and routed to the ScreenActions callbacks. Flags in
 * A7State, guarded by its lock, allow one prefix lock and one frame lock per detection run until
 * restartDetection or detectPrefix resets them.
 */
package com.brisatra.core.flow.views.flowA.a7

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.detection.drawables.DrawMrz.Companion.MrzColor
import com.brisatra.core.detection.mrzDetector.NativeCharBridge
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.extensions.rotate
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.misc.DocumentOverlay
import com.brisatra.core.internal.Side
import com.brisatra.core.ocr.parser.MrzCodeResolver
import com.brisatra.core.ocr.parser.MrzParser
import com.brisatra.core.pub.validators.BaseDocumentValidatorInterface
import com.brisatra.core.pub.validators.BaseMrzValidatorInterface
import com.brisatra.core.services.BrisatraIdModelsService
import com.brisatra.core.utils.InternetHelper
import app.brisatra.screens.BaseScanFragment
import app.brisatra.screens.ButtonPanelBinding
import app.brisatra.screens.CapturedImage
import app.brisatra.screens.ConsumableEvent
import app.brisatra.screens.DetectionHub
import app.brisatra.screens.Document
import app.brisatra.screens.DocumentListener
import app.brisatra.screens.DocumentOneSidedResult
import app.brisatra.screens.FrameResult
import app.brisatra.screens.MrzData
import app.brisatra.screens.MrzPrefixResult
import app.brisatra.screens.PrefixResultKey
import app.brisatra.screens.ProgressTimerTask
import app.brisatra.screens.ResultBinding
import app.brisatra.screens.ResultCallback
import app.brisatra.screens.ScanFrame
import app.brisatra.screens.ScreenActions
import app.brisatra.screens.UnprocessedScan
import app.brisatra.screens.ViewModelFactories
import app.brisatra.screens.getSide
import app.brisatra.screens.toDocumentResult
import app.brisatra.screens.toMrzDataResult
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class A7ChildFragment : BaseScanFragment() {
    /**
     * Frames relayed from DetectionHub.frameLiveData in onResume. They are observed only after a
     * prefix lock, in afterPrefixLock, and each ConsumableEvent is taken once.
     */
    private val resultLiveData = MutableLiveData<ConsumableEvent<ScanFrame>>()
    /**
     * Written by the model fetch callback on an executor thread and read after the latch in
     * takePicture, where true sends the flow back to restartDetection.
     */
    private var takePictureFailed: Boolean = false

    /**
     * Documents from the last successful model fetch; onMrzRead and onMrzFound choose among them.
     */
    private var documents: List<Document>? = null
    /**
     * First document of the last fetch; validators falls back to it.
     */
    private var currentDocument: Document? = null
    /**
     * Null after onPause or processCapturedImage; each reschedule cancels the previous timer
     * first, and cancel on null is skipped by the safe call.
     */
    private var helpTimer: Timer? = Timer()

    /**
     * Runs 0 to 1 on start() for the fade-in and back to 0 on reverse() for the fade-out; each
     * frame's value becomes the hint box alpha.
     */
    private val fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 750
        addUpdateListener { updateFadeAlpha(it) }
        // The box faded out by its close button is hidden, so it takes no touches and help can
        // show it again.
        doOnEnd { if (animatedValue == 0f) hideHintBox() }
    }

    /**
     * Set only by onCreateView when all required views exist.
     */
    private var mrzScanBinding: ResultBinding? = null

    private lateinit var viewModel: ScreenActions

    /**
     * Holds the detecting flags, last change time and the two lock flags; every read-modify-write
     * goes through state.lock.
     */
    private val state = A7State()

    /**
     * Looks up required views one by one in a fixed order, updating missingId before each lookup
     * so that the exception names the first one absent. For example, if mrz_example is missing,
     * missingId holds R.id.mrz_example when the throw is reached. frameLayout2, linearLayout6 and
     * text are only checked for presence and are not kept.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_a7, container, false)

        var missingId = R.id.bottom_hint_box
        val hintBoxView = ViewBindings.findChildViewById<View>(view, missingId)
        if (hintBoxView != null) {
            val hintBoxLayout = hintBoxView as ConstraintLayout

            // Tracks failed lookups inside the hint box separately, so that the name comes from
            // the hint box's resources.
            var missingHintId = R.id.bottom_hint_box_close_button
            val closeButton = ViewBindings.findChildViewById<ImageButton>(hintBoxView, missingHintId)
            var helpButton: BrisatraButton? = null
            var titleText: TextView? = null
            if (closeButton != null) {
                missingHintId = R.id.frameLayout2
                if (ViewBindings.findChildViewById<FrameLayout>(hintBoxView, missingHintId) != null) {
                    missingHintId = R.id.show_help_button
                    helpButton = ViewBindings.findChildViewById(hintBoxView, missingHintId)
                    if (helpButton != null) {
                        missingHintId = R.id.title_text
                        titleText = ViewBindings.findChildViewById(hintBoxView, missingHintId)
                    }
                }
            }
            // titleText must exist even though the binding does not keep it.
            if (closeButton == null || helpButton == null || titleText == null) {
                val resourceName = hintBoxView.resources.getResourceName(missingHintId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            val hintBox = ButtonPanelBinding(hintBoxLayout, hintBoxLayout, closeButton, helpButton)

            missingId = R.id.linearLayout6
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) != null) {
                missingId = R.id.mrz_example
                val mrzExample = ViewBindings.findChildViewById<TextView>(view, missingId)
                if (mrzExample != null) {
                    missingId = R.id.no_mrz_button
                    val noMrzButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(view, missingId)
                    if (noMrzButton != null) {
                        missingId = R.id.text
                        if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                            val root = view as FrameLayout
                            mrzScanBinding = ResultBinding(root, hintBox, mrzExample, noMrzButton)
                            return root
                        }
                    }
                }
            }
        }
        // Reached when the hint box itself or any view after it is missing; missingId names that
        // view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory())[ScreenActions::class.java]

        // Writes the document's mrzStart over the first characters of the example text, using its
        // indices as the range. If mrzStart has length 2, characters 0 and 1 are replaced. With no
        // mrzStart, the text's own first five characters are written back over themselves, so it
        // is unchanged.
        BrisatraData.ScanState.document?.also { document ->
            val mrzExample = document.mrzStart ?: mrzScanBinding?.messageText?.text?.take(5)

            if (mrzExample != null) {
                mrzScanBinding?.messageText?.text = mrzScanBinding?.messageText?.text?.replaceRange(mrzExample.indices, mrzExample)
            }
        }

        configureNoMrzButton()
        val scannedDocument = BrisatraData.ScanState.document
        // The capture side follows the already chosen document, or is UNKNOWN when none is set
        // yet.
        if (scannedDocument != null) {
            BrisatraData.CaptureState.side = scannedDocument.getSide()
        } else {
            BrisatraData.CaptureState.side = Side.UNKNOWN
        }

        // When help is enabled, a ProgressTimerTask is scheduled 20 seconds out; prefix events and
        // help clicks push it back the same way.
        if (BrisatraData.App.config.isScanHelpEnabled) {
            helpTimer?.cancel()
            val timer = Timer()
            timer.schedule(ProgressTimerTask(this@A7ChildFragment), 20000L)
            helpTimer = timer
        }

        activity?.let {
            val documentOverlay: DocumentOverlay = it.findViewById(R.id.documentOverlay)
        }
        parentAFragment.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All later view access goes through mrzScanBinding with null checks, so callbacks after the
        // view is gone do nothing.
        mrzScanBinding = null
    }

    /**
     * Any earlier image and frame pair is cleared, so a resumed scan cannot reuse it.
     */
    override fun onResume() {
        super.onResume()
        BrisatraData.CaptureState.imageWithData = null

        // Observers are removed before observing again, so repeated resumes do not stack relays.
        // Null frames are dropped.
        DetectionHub.frameLiveData.removeObservers(this)
        DetectionHub.frameLiveData.observe(this) { frame ->
            if (frame != null) {
                resultLiveData.postValue(ConsumableEvent(frame))
            }
        }

        restartDetection()
    }

    override fun onPause() {
        parentAFragment.pause()
        parentAFragment.setMrzColor(MrzColor.Default)

        // cancel plus purge stops the pending task, and null marks that no timer is running.
        helpTimer?.cancel()
        helpTimer?.purge()
        helpTimer = null

        super.onPause()
    }

    /**
     * Restarts scanning from a clean state. It stops and restarts the parent scan with MRZ drawing
     * on, resets the detector, clears the session and unsets both lock flags so the next prefix
     * and frame can be locked. It then re-registers the prefix and running observers. It observes
     * LiveData, so callers post it to the main thread.
     */
    fun restartDetection() {
        postRestartFlow()

        parentAFragment.pause()
        parentAFragment.finish()
        parentAFragment.startScan()
        parentAFragment.setDrawMrz(true)
        parentAFragment.clearOverlay()
        parentAFragment.setMrzColor(MrzColor.Default)
        BrisatraData.CaptureState.imageWithData = null

        resetDetector()

        DetectionHub.instance.clearSession()
        state.updateIsStopped(false)
        state.updateIsCleared(false)

        DetectionHub.consumableResultLiveData.removeObservers(this)
        DetectionHub.consumableResultLiveData.observe(this) { event ->
            handlePrefixEvent(event)
        }

        DetectionHub.runningLiveData.removeObservers(this)
        DetectionHub.runningLiveData.observe(this) { detecting ->
            if (detecting == null) return@observe

            // The old isDetected is saved before the new value is stored, so detectingChange can
            // report the transition between them.
            synchronized(state.lock) {
                state.updateWasDetected(state.isDetected)
                state.updateIsDetected(detecting)

                when (state.detectingChange()) {
                    A7State.DetectingChange.DETECTING -> {
                        // This time is the start of the 1500 ms steadiness window checked in
                        // handlePrefixEvent.
                        state.updateLastChangeTime(System.currentTimeMillis())
                    }

                    A7State.DetectingChange.NOT_DETECTING -> {
                        // Clearing the time and calling detectPrefix re-arms the prefix lock for
                        // the next detection.
                        state.updateLastChangeTime(null)

                        parentAFragment.setMrzColor(MrzColor.Default)
                        parentAFragment.resume()
                        detectPrefix()
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Drops both observers and resets both lock flags, then observes prefix results again. The
     * frame observer is added back only by the next afterPrefixLock.
     */
    private fun detectPrefix() {
        synchronized(state.lock) {
            DetectionHub.consumableResultLiveData.removeObservers(this)
            resultLiveData.removeObservers(this)
            DetectionHub.instance.clearSession()
            state.updateIsStopped(false)
            state.updateIsCleared(false)

            DetectionHub.consumableResultLiveData.observe(this) { event ->
                handlePrefixEvent(event)
            }
        }
    }

    /**
     * Every call, including one with a null or already consumed event, pushes the help timer back
     * by 20 seconds.
     */
    private fun handlePrefixEvent(event: ConsumableEvent<MrzPrefixResult>?) {
        if (BrisatraData.App.config.isScanHelpEnabled) {
            helpTimer?.cancel()
            val timer = Timer()
            timer.schedule(ProgressTimerTask(this@A7ChildFragment), 20000L)
            helpTimer = timer
        }

        if (event == null) return

        // An event is handed out only once
        val prefixResult = if (event.consumed) {
            null
        } else {
            event.consumed = true
            event.value
        } ?: return

        synchronized(state.lock) {
            parentAFragment.setMrzColor(MrzColor.DETECTED)

            val now = System.currentTimeMillis()
            val start = state.lastChangeTime ?: now

            // The prefix is locked only after 1500 ms of steady detection. For example, with
            // DETECTING at t=10000, an event at 11200 gives 1200 and is ignored, while one at
            // 11600 gives 1600 and proceeds. A null lastChangeTime gives 0, and && skips
            // tryLockPrefix unless the time test passes.
            if (now - start >= 1500L && tryLockPrefix() && state.isDetected) {
                afterPrefixLock(prefixResult)
            }
        }
    }

    /**
     * Registers a frame observer after the prefix lock. The first unconsumed frame that wins
     * tryLockResult is stored with the current camera bitmap, detection is stopped and takePicture
     * starts.
     */
    private fun afterPrefixLock(prefixResult: MrzPrefixResult) {
        resultLiveData.observe(this) { event ->
            if (event == null) return@observe

            val frame = if (event.consumed) {
                null
            } else {
                event.consumed = true
                event.value
            } ?: return@observe

            synchronized(state.lock) {
                if (tryLockResult()) {
                    val bitmap = DetectionHub.cameraFrameLiveData.value?.toBitmap()
                    if (bitmap != null) {
                        BrisatraData.CaptureState.imageWithData = Pair(bitmap, frame)
                    }
                    // initialized is set false and awaitIdle is called before capture, so
                    // detection work has stopped while the still is taken.
                    DetectionHub.initialized = false
                    DetectionHub.detectionWorker.awaitIdle()
                    DetectionHub.initialized = false
                    DetectionHub.detectionWorker.awaitIdle()
                    takePicture(prefixResult)
                }
            }
        }
    }

    /**
     * Test-and-set under the lock: it returns true once, then false until isStopped is reset, and
     * stops further prefix events from arriving.
     */
    private fun tryLockPrefix(): Boolean = synchronized(state.lock) {
        if (state.isStopped) {
            false
        } else {
            DetectionHub.consumableResultLiveData.removeObservers(this)
            state.updateIsStopped(true)
            true
        }
    }

    /**
     * Same pattern as tryLockPrefix for frames, keyed on isCleared.
     */
    private fun tryLockResult(): Boolean = synchronized(state.lock) {
        if (state.isCleared) {
            false
        } else {
            resultLiveData.removeObservers(this)
            state.updateIsCleared(true)
            true
        }
    }

    /**
     * Posted to the UI thread. Queued frames and native frames are cleared, and the worker must be
     * idle before initialized goes back to true so detection restarts on a clean state.
     */
    fun resetDetector() {
        activity?.runOnUiThread {
            resultLiveData.removeObservers(this)
            DetectionHub.instance.clearSession()
            NativeCharBridge.clearFrames()

            DetectionHub.detectionWorker.awaitIdle()
            DetectionHub.initialized = true

            parentAFragment.setMrzColor(MrzColor.Default)
            parentAFragment.resume()
        }
    }

    /**
     * Shows the no-internet dialog and stops if needed. Otherwise it runs two jobs on two threads:
     * fetching models for the prefix and capturing a still. The latch counts one from each
     * callback, success or failure. A fetch failure, or a capture that gives no bitmap, leads back
     * to restartDetection; otherwise the bitmap goes to processCapturedImage.
     */
    fun takePicture(prefixResult: MrzPrefixResult) {
        val noInternetDialogShown = InternetHelper.showNoInternetDialogWhenNeeded(context, this)
        if (noInternetDialogShown) {
            return
        }

        activity?.runOnUiThread {
            hideSkipButton()
        }

        view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        parentAFragment.pause()
        parentAFragment.finish()
        // MRZ drawing is switched off for the still capture. restartDetection switches it back on.
        parentAFragment.setDrawMrz(false)
        parentAFragment.startScan()

        postStartProcessing()
        postCancelTimers()

        val executor = Executors.newFixedThreadPool(2)
        // The count of 2 matches the two callbacks that each count down once: the fetch callback
        // and the frame listener.
        val latch = CountDownLatch(2)
        var bitmap: Bitmap? = null

        executor.execute {
            BrisatraIdModelsService.fetchDocumentModels(
                prefixResult.mrzPrefix.toString(),
                null,
                object : ResultCallback<List<Document>> {
                    override fun onFailure(e: Exception) {
                        takePictureFailed = true
                        latch.countDown()
                    }

                    override fun onSuccess(result: List<Document>) {
                        parentAFragment.documents = result
                        // currentDocument is taken from parentAFragment.documents right after it
                        // is set to result, so it is result's first entry, or null when result is
                        // empty.
                        currentDocument = parentAFragment.documents.firstOrNull()
                        documents = result
                        takePictureFailed = false
                        latch.countDown()
                    }
                }
            )
        }
        executor.execute {
            parentAFragment.setFrameListener(object : DocumentListener {
                override fun onRetake() {
                }

                override fun onResult(capture: CapturedImage) {
                    val bytes = capture.jpegBytes
                    // The JPEG is decoded and rotated by the reported degrees, so that
                    // mapBitmapRect works on an upright image.
                    val decoded: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    bitmap = decoded.rotate(capture.rotationDegrees.toFloat(), true)
                    latch.countDown()
                }

                // No still came, so bitmap stays null and detection restarts.
                override fun onFailure() {
                    latch.countDown()
                }
            })
        }
        // shutdown lets both queued jobs finish and the pool threads end afterwards.
        executor.shutdown()

        // The wait runs in a coroutine so that latch.await does not block the main thread.
        GlobalScope.async {
            latch.await()
            // restartDetection observes LiveData, which only the main thread may do.
            if (takePictureFailed) {
                activity?.runOnUiThread { restartDetection() }
            } else {
                bitmap?.let { processCapturedImage(it, prefixResult) } ?: activity?.runOnUiThread { restartDetection() }
            }
        }
    }

    /**
     * Runs off the main thread after the still is ready. Any pending help timer is dropped first.
     * If the MRZ rectangle cannot be mapped into the bitmap, the detector is reset and the method
     * returns.
     */
    fun processCapturedImage(bitmap: Bitmap, prefixResult: MrzPrefixResult) {
        helpTimer?.cancel()
        helpTimer?.purge()
        helpTimer = null

        val mappedMrzRect = parentAFragment.mapBitmapRect(bitmap)
        if (mappedMrzRect == null) {
            resetDetector()
            return
        }

        postCancelTimers()

        activity?.runOnUiThread {
            hideHintBox()
        }

        val side = Side.MRZ_SIDE
        // The pending scan pairs the still with the mapped MRZ rectangle and the locked prefix,
        // marked as the MRZ side.
        val capturedImageData = UnprocessedScan(
            bitmap,
            FrameResult(String.EMPTY, side.name, null, 100f, RectF(mappedMrzRect), 0),
            prefixResult.mrzPrefix
        )
        var parsedMrz: MrzData? = null

        // The worker is stopped before reading charVoteQueue and the native lines, so they do not
        // change while they are read.
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()

        // Classify every queued prefix that matches the locked one
        val prefixGroups = DetectionHub.charVoteQueue
            .map { PrefixResultKey(it) }
            .groupBy { it }
        val matchingPrefixes = (prefixGroups[PrefixResultKey(prefixResult)] ?: emptyList()).map { it.prefixResult }
        val classifications = matchingPrefixes.map { candidate ->
            val characterFeatures = NativeCharBridge.rotatedLines(candidate.mrzLocation)
            if (characterFeatures != null) {
                val characterCount = characterFeatures.size
                // All line feature values are joined in order into one input, and the list's size
                // is passed with it to classify.
                val features = characterFeatures.reduce { acc, next -> acc + next }
                DetectionHub.currentSession?.classify(features, characterCount)
            } else {
                null
            }
        }

        // Vote per character position over all candidates, using the averaged scores
        val candidates = classifications.filterNotNull()
        val mrzLines: List<String>? = if (candidates.isEmpty()) {
            null
        } else {
            val mrzFormat = prefixResult.mrzFormat
            for (candidate in candidates) {
                check(mrzFormat.equals(candidate)) {
                    "Not all mrz candidates in the list have the same format as the given format!"
                }
            }
            check(candidates.isNotEmpty()) { "No candidates given to vote on!" }

            // Each raw character is passed through MrzCodeResolver.bestMatch against the format's
            // expected character at that position, giving a pair of resolved text and score.
            val resolvedCandidates = candidates.map { mrz ->
                List(mrz.size) { lineIndex ->
                    val line = mrz[lineIndex]
                    val lineFormat = mrzFormat.lines[lineIndex]
                    List(line.size) { charIndex ->
                        MrzCodeResolver.bestMatch(lineFormat[charIndex], line[charIndex])
                    }
                }
            }

            val candidateCount = candidates.size
            // Per position, scores are summed by character and divided by the total candidate
            // count, not the group size, so agreement adds weight. For example, with 3 candidates
            // reading A at 0.9, A at 0.6 and 4 at 0.8, A gets 1.5/3 = 0.5 and 4 gets 0.8/3 ≈ 0.27,
            // so A wins.
            val votedMrz = List(mrzFormat.lineCount) { lineIndex ->
                List(mrzFormat.lineLengths[lineIndex]) { charIndex ->
                    val scores = resolvedCandidates.map { it[lineIndex][charIndex].second.toFloat() }
                    val characters = resolvedCandidates.map { it[lineIndex][charIndex].first.first() }
                    characters.zip(scores)
                        .groupBy({ it.first }, { it.second })
                        .mapValues { it.value.sum() / candidateCount }
                        .maxByOrNull { it.value }
                        ?.let { Pair(it.key, it.value) }
                        ?: Pair('0', 0f)
                }
            }

            votedMrz.map { line -> line.map { it.first }.joinToString(String.EMPTY) }
        }

        // If no candidate was classified, mrzLines is null and nothing further happens here.
        if (mrzLines != null) {
            if (BrisatraData.App.config.readMrzContents) {
                val mrz = MrzParser.parse(mrzLines, prefixResult.mrzFormat)
                parsedMrz = mrz
                val score = mrz?.score ?: 0f
                // Only a parse with a score of at least 100 goes on. A failed or weaker parse
                // takes the alternate route, which ends in onBack.
                if (mrz == null || score < 100f) {
                    onNoMrzFoundAlternateRoute()
                    return
                }

                BrisatraData.ScanState.state.mrzData = mrz.toMrzDataResult()
            }

            // The pending scan is stored before routing, because onMrzRead and onMrzFound attach
            // the chosen document to its recognition.
            BrisatraData.ScanState.pending = capturedImageData

            if (!validators()) {
                activity?.runOnUiThread {
                    notifyValidatorsFailed()
                }
                return
            }

            // A single NFC type ends the flow here through onSkip, before onMrzRead.
            if (tryNfc()) return

            activity?.runOnUiThread {
                onMrzRead(parsedMrz, prefixResult)
            }
        }
    }

    /**
     * If the chosen document's mrzStart matches the prefix, its info is sent at once. Otherwise
     * one fetched document goes through onMrzFound. With several documents, onMrzFound also runs
     * when NFC is required, at most one distinct NFC type exists and no page must be scanned, and
     * onStart is always invoked.
     */
    private fun onMrzRead(mrzData: MrzData?, prefixResult: MrzPrefixResult) {
        val document = BrisatraData.ScanState.document
        if (document != null && prefixResult.mrzPrefix.equals(document.mrzStart)) {
            BrisatraData.ScanState.pending?.recognition?.document = document
            viewModel.onEvent?.invoke(BaseScanFragment.collectDocumentInfo(document, mrzData))
            return
        }

        // Null types are dropped before counting. For example, types X, X, Y and null give 2
        // distinct types, so multipleNfcTypes is true.
        val distinctNfcTypeCount = documents
            ?.filter { it.nfcType != null }
            ?.distinctBy { it.nfcType }
            ?.size ?: 0
        val multipleNfcTypes = distinctNfcTypeCount >= 2

        val hasRequiredPages = documents?.any { candidate ->
            candidate.pages.filter { it.isScanRequired }.isNotEmpty()
        } == true

        // A null documents list fails this test and takes the else branch.
        if (documents?.size == 1) {
            onMrzFound(mrzData)
        } else {
            if (BrisatraData.App.config.requireNfcWhenAvailable && !multipleNfcTypes && !hasRequiredPages) {
                onMrzFound(mrzData)
            }
            viewModel.onStart?.invoke()
        }
    }

    fun onNoMrzFoundAlternateRoute() {
        activity?.runOnUiThread {
            onSecondaryAction()
        }
    }

    /**
     * True only when NFC is required and every entry of parentAFragment.documents shares one
     * non-null nfcType. Types X and X give true; X and null give two distinct entries and false;
     * an empty list gives false.
     */
    fun tryNfc(): Boolean {
        if (BrisatraData.App.config.requireNfcWhenAvailable) {
            val singleNfcDocument = parentAFragment.documents.distinctBy {
                it.nfcType
            }.singleOrNull()?.nfcType != null

            if (singleNfcDocument) {
                activity?.runOnUiThread {
                    onNfcDetected()
                }
                return true
            }
        }
        return false
    }

    private fun notifyValidatorsFailed() {
        viewModel.onNext?.invoke()
    }

    /**
     * Picks the document to validate. distinctBy keeps the first occurrence, so the NFC branch
     * returns parentAFragment.documents' first entry, just as currentDocument does after a fetch.
     * The document result and the MRZ data stored by processCapturedImage are set on the validator
     * chain before validate().
     */
    fun validators(): Boolean {
        val nfcDocuments = parentAFragment.documents.distinctBy {
            it.nfcType
        }

        val nfcDocument = if (parentAFragment.documents.size == 1) {
            currentDocument
        } else if (BrisatraData.App.config.requireNfcWhenAvailable && nfcDocuments.isNotEmpty()) {
            nfcDocuments.firstOrNull()
        } else {
            currentDocument
        }

        val validatorChain = BrisatraData.App.config.allValidators
        val documentResult = nfcDocument?.let { it.toDocumentResult() }
        val mrzData = BrisatraData.ScanState.state.mrzData

        val validator: Any = validatorChain
        if (validator is BaseDocumentValidatorInterface) {
            validator.document = documentResult
        }

        if (validator is BaseMrzValidatorInterface) {
            validator.mrzData = mrzData
        }

        validatorChain.document = documentResult
        validatorChain.mrzData = mrzData

        return validatorChain.validate()
    }

    /**
     * The first fetched document becomes the scan's document, its model and its side. Without any
     * document, a DocumentOneSidedResult(true, true) is sent instead of collected document info.
     */
    fun onMrzFound(mrzData: MrzData?) {
        val document = documents?.firstOrNull()
        BrisatraData.ScanState.document = document
        BrisatraData.ScanState.state.idModel = document?.let { it.toDocumentResult() }
        BrisatraData.ScanState.pending?.recognition?.document = document

        BrisatraData.ScanState.document?.let {
            BrisatraData.CaptureState.side = it.getSide()
        }

        if (document != null) {
            val result = BaseScanFragment.collectDocumentInfo(document, mrzData)
            viewModel.onEvent?.invoke(result)
        } else {
            val result = DocumentOneSidedResult(true, true)
            viewModel.onEvent?.invoke(result)
        }
    }

    private fun onSecondaryAction() {
        viewModel.onBack?.invoke()
    }

    private fun onNfcDetected() {
        viewModel.onSkip?.invoke()
    }

    /**
     * Called on every animator frame; nothing happens once the view is gone.
     */
    private fun updateFadeAlpha(animator: ValueAnimator) {
        mrzScanBinding?.buttonPanel?.contentContainer?.let {
            it.alpha = animator.animatedValue as Float
        }
    }

    /**
     * Click handler of the no-MRZ button, set only when the MRZ is not required.
     */
    private fun onMrzRequested(view: View) {
        viewModel.onRetry?.invoke()
    }

    /**
     * The close icon fades the box out from its current alpha. The animator's end listener hides
     * it at 0. The help timer is then pushed back 20 seconds.
     */
    private fun onHelpClick(view: View) {
        fadeAnimator.reverse()

        if (BrisatraData.App.config.isScanHelpEnabled) {
            helpTimer?.cancel()
            val timer = Timer()
            timer.schedule(ProgressTimerTask(this@A7ChildFragment), 20000L)
            helpTimer = timer
        }
    }

    /**
     * Primary button of the hint box.
     */
    private fun onAlternateRoute(view: View) {
        viewModel.onClose?.invoke()
    }

    /**
     * The visibility test keeps a visible box from restarting its fade-in. The show is posted to
     * the UI thread, because callers may run elsewhere.
     */
    fun showScanHelp() {
        if (!BrisatraData.App.config.isScanHelpEnabled) return

        if (mrzScanBinding?.buttonPanel?.contentContainer?.visibility != View.VISIBLE) {
            activity?.runOnUiThread {
                showHintBox()
            }
        }
    }

    /**
     * Listeners are set again each time the box is shown. The alpha starts at 0 so that
     * fadeAnimator.start() fades it in from invisible.
     */
    private fun showHintBox() {
        mrzScanBinding?.buttonPanel?.contentContainer?.let {
            mrzScanBinding?.buttonPanel?.closeIcon?.setOnClickListener(::onHelpClick)
            mrzScanBinding?.buttonPanel?.primaryButton?.setOnClickListener(::onAlternateRoute)
            it.alpha = 0f
            it.visibility = View.VISIBLE
        }

        fadeAnimator.start()
    }

    private fun hideHintBox() {
        mrzScanBinding?.buttonPanel?.contentContainer?.visibility = View.GONE
    }

    private fun hideSkipButton() {
        mrzScanBinding?.negativeButton?.visibility = View.GONE
    }

    /**
     * When the MRZ is required, the skip button is hidden and has no listener; otherwise it stays
     * visible and invokes onRetry.
     */
    fun configureNoMrzButton() {
        if (!BrisatraData.App.config.requireMrz) {
            mrzScanBinding?.negativeButton?.setOnClickListener(::onMrzRequested)
            return
        }

        hideSkipButton()
    }

    companion object {
        @JvmField
        var sharedCounter = 0
    }
}
