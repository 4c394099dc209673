/*
 * Process-wide hub for the scan pipeline, keeping every LiveData channel, vote queue, cache and
 * worker thread in static fields that are built once when the class loads. The hub is its own
 * LifecycleOwner. The static block creates all shared objects, registers four subscribers under
 * that lifecycle, raises it to RESUMED and only then starts the four workers. Because everything
 * is static, all callers share the same queues and LiveData, so a value set from one place reaches
 * every active observer. clearSession resets the vote, native frame and cache state and marks any
 * pending result and format events as consumed.
 */
package app.brisatra.screens;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brisatra.core.detection.ClassifyFrameSubscriber;
import com.brisatra.core.detection.MrzClassificationSubscriber;
import com.brisatra.core.detection.PrefixVoteSubscriber;
import com.brisatra.core.detection.ScanStateFlagSubscriber;
import com.brisatra.core.detection.mrzDetector.DetectionVoteQueue;
import com.brisatra.core.detection.mrzDetector.NativeCharBridge;
import com.brisatra.core.detection.mrzDetector.VoteQueue;
import com.brisatra.core.ocr.classifier.classification.MrzClassification;
import com.brisatra.core.ocr.parser.MrzFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetectionHub implements LifecycleOwner {
    /**
     * The single hub built in the static block, used as the owner in every observe call there.
     */
    @NotNull
    public static final DetectionHub instance;

    @NotNull
    public static final LifecycleRegistry lifecycleRegistry;

    /**
     * Besides initialized, the only non-final static field; no code in this class assigns it, so
     * it starts as null.
     */
    @Nullable
    public static MrzClassifier currentSession;

    @NotNull
    public static final LiveBoolHolder stateHolder;

    @NotNull
    public static final MutableLiveData<FrameResult> resultLiveData;

    @NotNull
    public static final MutableLiveData<PendingEvent<FrameResult>> pendingResultLiveData;

    @NotNull
    public static final MutableLiveData<ScanFrame> frameLiveData;

    @NotNull
    public static final DetectionVoteQueue voteQueue;

    @NotNull
    public static final MutableLiveData<Boolean> runningLiveData;

    @NotNull
    public static final MutableLiveData<MrzPrefixResult> prefixResultLiveData;

    @NotNull
    public static final VoteQueue charVoteQueue;

    /**
     * Insertion-ordered map from an Integer key to the classifications gathered for it;
     * clearSession empties it.
     */
    @NotNull
    public static final LinkedHashMap<Integer, ArrayList<MrzClassification>> cache;

    @NotNull
    public static final MutableLiveData<ConsumableEvent<MrzPrefixResult>> consumableResultLiveData;

    @NotNull
    public static final MutableLiveData<ConsumableEvent<Pair<MrzFormat, Integer>>> consumableFormatLiveData;

    @NotNull
    public static final TaskWorkerThread mainWorker;

    @NotNull
    public static final TaskWorkerThread frameWorker;

    @NotNull
    public static final TaskWorkerThread voteWorker;

    @NotNull
    public static final TaskWorkerThread detectionWorker;

    @NotNull
    public static final MutableLiveData<YuvToBitmapConverter> cameraFrameLiveData;

    @NotNull
    public static final MutableLiveData<RectScaler> detectionRectLiveData;
    public static boolean initialized;

    @Override
    @NotNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Synchronized on the hub object, so two calls on the same hub never overlap. The queue,
     * native frames and cache are cleared only after voteWorker.awaitIdle returns.
     */
    public final synchronized void clearSession() {
        voteWorker.awaitIdle();
        charVoteQueue.clear();
        NativeCharBridge.INSTANCE.clearFrames();
        cache.clear();
        // marks pending events as handled
        ConsumableEvent<MrzPrefixResult> resultEvent = consumableResultLiveData.getValue();
        // An event that is not yet consumed is flagged in place, so a later read of the same
        // object sees it as consumed. An already consumed event, or a LiveData with no value, is
        // left alone. No value is set, so observers are not notified.
        if (resultEvent != null) {
            MrzPrefixResult result;
            if (resultEvent.consumed) {
                result = null;
            } else {
                resultEvent.consumed = true;
                result = resultEvent.value;
            }
        }

        // Applies the same in-place marking to the format event, which pairs an MrzFormat with an
        // Integer.
        ConsumableEvent<Pair<MrzFormat, Integer>> formatEvent = consumableFormatLiveData.getValue();
        if (formatEvent != null) {
            Pair<MrzFormat, Integer> format;
            if (formatEvent.consumed) {
                format = null;
            } else {
                formatEvent.consumed = true;
                format = formatEvent.value;
            }
        }

    }

    static {
        // Runs once at class load, assigning every field before any observer is registered or any
        // worker is started.
        DetectionHub hub = new DetectionHub();
        instance = hub;
        // The registry starts in INITIALIZED. Passing the hub makes getLifecycle and this registry
        // describe the same owner.
        lifecycleRegistry = new LifecycleRegistry(hub);
        LiveBoolHolder holder = new LiveBoolHolder();
        stateHolder = holder;
        resultLiveData = new MutableLiveData();
        pendingResultLiveData = new MutableLiveData();
        // frames and frameLiveData are one object; the LiveData-typed local is what gets observed.
        MutableLiveData frames = new MutableLiveData();
        LiveData observedFrames = frames;
        frameLiveData = frames;
        voteQueue = new DetectionVoteQueue();
        runningLiveData = new MutableLiveData();
        // observed below but not kept in a field
        LiveData detachedLiveData = new MutableLiveData();
        MutableLiveData states = new MutableLiveData();
        LiveData observedStates = states;
        prefixResultLiveData = states;
        charVoteQueue = new VoteQueue();
        cache = new LinkedHashMap();
        consumableResultLiveData = new MutableLiveData();
        consumableFormatLiveData = new MutableLiveData();
        mainWorker = new TaskWorkerThread(1);
        frameWorker = new TaskWorkerThread(1);
        voteWorker = new TaskWorkerThread(1);
        detectionWorker = new TaskWorkerThread(1);
        cameraFrameLiveData = new MutableLiveData();
        detectionRectLiveData = new MutableLiveData();
        // Observers are added while CREATED. LiveData delivers only to observers whose owner is at
        // least STARTED, so they stay inactive until the state changes below.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        observedFrames.observe(hub, new FunctionObserver(new ClassifyFrameSubscriber()));
        detachedLiveData.observe(hub, new FunctionObserver(new MrzClassificationSubscriber()));
        observedStates.observe(hub, new FunctionObserver(new PrefixVoteSubscriber()));
        LiveData holderLiveData = holder.liveData;
        holderLiveData.observe(hub, new FunctionObserver(new ScanStateFlagSubscriber()));
        // Reaching STARTED activates all four observers, and any value already set would be
        // delivered at that moment. No code here moves the lifecycle back down, so they remain
        // registered.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        // Workers start only after every static field has been assigned and the observers are
        // active.
        detectionWorker.start();
        voteWorker.start();
        mainWorker.start();
        frameWorker.start();
    }
}
