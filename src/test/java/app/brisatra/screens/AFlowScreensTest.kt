/*
 * Robolectric tests drive the flow A screens of BrisatraCoreActivity, each against a local stub
 * server started before the test and stopped after it. startActivity enters behind the licence,
 * installs a new AppViewModelFactory, collects listener errors and grants the camera permission.
 * show then clears the finishing flag left by A1's OCR failure and asks the flow controller for a
 * screen, with optional state handed in first. Helpers find the newest child of
 * DocumentScanFragment, build CameraX image objects from dynamic proxies, and feed a JPEG still
 * into CameraHostFragment's capture callback. The tests check routing, the hint box, drawing, and
 * the pending scan a shutter leaves in the shared BrisatraData singletons.
 */
package app.brisatra.screens

import android.Manifest
import android.app.Application
import android.graphics.Point
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.R
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.views.flowA.a1.A1ChildFragment
import com.brisatra.core.flow.views.flowA.a7.A7ChildFragment
import com.brisatra.core.flow.views.flowE.e2.E2ChildFragment
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.exceptions.OcrInitFailedException
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.result.LocalCoreResult
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.brisatra.core.flow.views.flowC.BaseCFragment
import com.brisatra.core.internal.Side
import com.brisatra.core.ocr.parser.MrzFormat
import java.io.ByteArrayOutputStream
import java.time.Duration
import android.graphics.Canvas
import android.graphics.Rect
import com.brisatra.core.flow.views.uiComponents.misc.DocumentOverlay
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.stubserver.StubServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import org.robolectric.Shadows.shadowOf

/** Flow A screens, each started through FlowController as the program shows it. */
// native graphics like the other tests that load the native stand-ins: a library loads in one sandbox only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AFlowScreensTest {
    /**
     * The application context, used only to grant the camera permission through its shadow.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every Throwable handed to the listener's onError; flowStartEndsInOcrInitFailure expects
     * exactly one.
     */
    private val errors = mutableListOf<Throwable>()

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Each test gets its own server, stopped again in stopServer.
        server = startLocalServer()
    }

    /** Destroyed after each test, so that no screen of an earlier test still observes the detector. */
    private var started: ActivityController<BrisatraCoreActivity>? = null

    @After
    fun stopServer() {
        // Walks the activity through pause, stop and destroy; the safe calls skip this when a test
        // never started one, as progressArcLeavesTheCanvasAsItFoundIt does, since JUnit makes a
        // new instance per test.
        started?.pause()?.stop()?.destroy()
        server.stop()
        // Whatever this test left in EnvironmentConfiguration is replaced by Production before the
        // next test runs.
        EnvironmentConfiguration.environment = Environment.Production
    }

    /**
     * Runs the main-looper tasks already due without moving the clock; the hint tests use idleFor
     * to let delayed work run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startActivity(): BrisatraCoreActivity {
        // Entered before the activity is built, so the screens it starts pass the licence check.
        BehindLicence.enter()
        // A new factory per start, so no flow controller or coordinator state carries over from
        // another test.
        Brisatra.viewModelFactory = AppViewModelFactory()
        BrisatraData.scanResultListener = object : LocalResultListener {
            override fun onSuccess(result: LocalCoreResult) {}
            override fun onError(e: Throwable) { errors += e }
        }
        // With the permission granted the activity goes on to the camera screens instead of
        // waiting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The controller is stored before setup runs, so stopServer can still tear the activity
        // down if setup throws.
        return Robolectric.buildActivity(BrisatraCoreActivity::class.java).also { started = it }.setup().get()
    }

    /** Starts the activity (whose A1 fails and finishes it), then shows [definition] behind A1 with [state] handed in. */
    private fun show(definition: FragmentDefinition, state: () -> Unit = {}): BrisatraCoreActivity {
        val activity = startActivity()
        // A1 fails and finishes the activity; without this reset the screen shown next would sit
        // in a finishing activity.
        shadowOf(activity).resetIsFinishing()
        // Runs after the activity exists and before showFragment, so the screen reads the state
        // when it is built.
        state()
        ViewModelFactories.getViewModelFactory().flowController.showFragment(definition, AnimationDirection.NONE, {})
        idle()
        return activity
    }

    /**
     * single() throws unless there is exactly one DocumentScanFragment; last() picks its most
     * recently added child, the screen just shown.
     */
    private fun BrisatraCoreActivity.child(): Fragment =
        supportFragmentManager.fragments.filterIsInstance<DocumentScanFragment>().single().childFragmentManager.fragments.last()

    @Test
    fun flowStartEndsInOcrInitFailure() {
        val activity = startActivity()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is CameraHostFragment })
        // single() also fails if any second error arrived.
        assertTrue(errors.single() is OcrInitFailedException)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun a7ShowsMrzBoxAndNoMrzGoesToE2() {
        // Set before show so A7 reads it when built; this test does not restore it.
        BrisatraData.App.config.requireMrz = false
        val activity = show(FragmentDefinition.A7)
        val a7 = activity.child() as A7ChildFragment
        assertTrue(a7.requireView().findViewById<TextView>(R.id.mrz_example).text.isNotEmpty())
        // The click's routing is posted, hence the idle before the check under DocumentFragment.
        a7.requireView().findViewById<View>(R.id.no_mrz_button).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<DocumentFragment>().single()
            .childFragmentManager.fragments.single() is E2ChildFragment)
    }

    @Test
    fun a7HelpTimerShowsTheHintBox() {
        val a7 = show(FragmentDefinition.A7).child() as A7ChildFragment
        val hintBox = a7.requireView().findViewById<View>(R.id.bottom_hint_box)
        assertTrue(hintBox.visibility != View.VISIBLE)
        // Runs the help timer's task at once on the test thread instead of waiting for its timer;
        // idle then runs the main-looper work that follows.
        ProgressTimerTask(a7).run()
        idle()
        assertEquals(View.VISIBLE, hintBox.visibility)
    }

    @Test
    fun a7HintBoxClosedByItsButtonShowsAgainOnTheNextHelpTimer() {
        val a7 = show(FragmentDefinition.A7).child() as A7ChildFragment
        val hintBox = a7.requireView().findViewById<View>(R.id.bottom_hint_box)
        ProgressTimerTask(a7).run()
        // Moves the looper clock 800 ms so delayed or animated changes due in that time complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        a7.requireView().findViewById<View>(R.id.bottom_hint_box_close_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue(hintBox.visibility != View.VISIBLE)
        ProgressTimerTask(a7).run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(View.VISIBLE, hintBox.visibility)
        // Checks that the box shown again is fully opaque, not left at the alpha its closing
        // reached.
        assertEquals(1f, hintBox.alpha, 0f)
    }

    @Test
    fun a7WithNfcRequiredTakesNoNfcRouteForModelsWithoutNfc() {
        val activity = show(FragmentDefinition.A7)
        val scan = activity.supportFragmentManager.fragments.filterIsInstance<DocumentScanFragment>().single()
        // The two models A7 checks when deciding on NFC; the assertion expects tryNfc to decline
        // for them.
        scan.documents = listOf(Document(uuid = "nl-passport-2021"), Document(uuid = "nl-passport-2014"))
        BrisatraData.App.config.requireNfcWhenAvailable = true
        // The flag lives in the shared config, so finally puts it back even when the assertion
        // fails.
        try {
            assertFalse((activity.child() as A7ChildFragment).tryNfc())
        } finally {
            BrisatraData.App.config.requireNfcWhenAvailable = false
        }
    }

    @Test
    fun a7PrefixLockTakesAStillAndFetchesTheModelOfThePrefix() {
        val activity = lockA7OnPrefix()
        activity.handInStill()
        val scan = activity.supportFragmentManager.fragments.filterIsInstance<DocumentScanFragment>().single()
        // The model fetch finishes later, so this waits until documents is filled.
        idleMainUntil { scan.documents.isNotEmpty() }
        // the group default of the prefix; no MRZ can be read from the still without the model
        assertEquals(listOf("nl-passport-2021"), scan.documents.map { it.uuid })
    }

    @Test
    fun a7StillThatFailsRestartsDetection() {
        val activity = lockA7OnPrefix()
        val scan = activity.supportFragmentManager.fragments.filterIsInstance<DocumentScanFragment>().single()
        assertEquals(View.VISIBLE, scan.binding!!.progressMessage.root.visibility)
        // A failed still, delivered straight to the callback as CameraX would.
        activity.supportFragmentManager.fragments.filterIsInstance<CameraHostFragment>().single().captureCallback
            .onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "no still", null))
        // the processing spinner goes as detection restarts
        idleMainUntil { scan.binding!!.progressMessage.root.visibility == View.GONE }
    }

    /** Opens A7 and locks it on a voted prefix, which makes it ask the camera parent for a still. */
    private fun lockA7OnPrefix(): BrisatraCoreActivity {
        // Loads the OpenCV native library; Mat below fails without it.
        assertTrue(OpenCVLoader.initDebug())
        val activity = show(FragmentDefinition.A7)
        // An empty Mat with the four corner points (0,0), (1,1), (2,2) and (3,3).
        val frame = ScanFrame(Mat(), 1L, Array(4) { Point(it, it) }, intArrayOf(44, 44), emptyArray(), 4, Point())
        // the detector has seen an MRZ for 1.6 s when its voted prefix and the next frame arrive
        DetectionHub.runningLiveData.value = true
        idle()
        // Passes real time; idleFor would move only Robolectric's looper clock.
        Thread.sleep(1600)
        DetectionHub.consumableResultLiveData.value = ConsumableEvent(MrzPrefixResult(MrzPrefix("P<NLD"), frame, MrzFormat.td3Format))
        DetectionHub.frameLiveData.value = frame
        idle()
        val camera = activity.supportFragmentManager.fragments.filterIsInstance<CameraHostFragment>().single()
        // resultListener is set once A7 has asked the camera parent for a still.
        idleMainUntil { camera.resultListener != null }
        return activity
    }

    /**
     * Answers each method of interface T by its name only, ignoring the arguments; e.g. any
     * PlaneProxy method other than getBuffer returns 0.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /** Hands a 40x30 JPEG still to the camera parent's capture callback, as CameraX does after takePicture. */
    private fun BrisatraCoreActivity.handInStill() {
        // A 40x30 bitmap compressed to JPEG at quality 90, matching the width and height the proxy
        // reports.
        val jpeg = ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // getBuffer wraps the JPEG bytes; the other PlaneProxy methods get 0.
        val plane = fake<ImageProxy.PlaneProxy> { if (it == "getBuffer") ByteBuffer.wrap(jpeg) else 0 }
        val info = fake<ImageInfo> { if (it == "getRotationDegrees") 0 else null }
        val image = fake<ImageProxy> {
            // One plane, rotation 0 and 40x30; every other ImageProxy method, close among them,
            // returns null.
            when (it) { "getPlanes" -> arrayOf(plane); "getImageInfo" -> info; "getWidth" -> 40; "getHeight" -> 30; else -> null }
        }
        // Called directly because no camera runs under Robolectric.
        supportFragmentManager.fragments.filterIsInstance<CameraHostFragment>().single().captureCallback.onCaptureSuccess(image)
        idle()
    }

    /**
     * Presses the screen's own button, then hands in the still the camera would have taken.
     */
    private fun BrisatraCoreActivity.shutter(id: Int) {
        child().requireView().findViewById<View>(id).performClick()
        handInStill()
    }

    /**
     * Compared by simple name; true only when BaseCFragment holds a single child named
     * AutoCropFragment.
     */
    private fun BrisatraCoreActivity.showsC3() =
        supportFragmentManager.fragments.filterIsInstance<BaseCFragment>().single().childFragmentManager.fragments.single()
            .javaClass.simpleName == "AutoCropFragment"

    @Test
    fun progressArcLeavesTheCanvasAsItFoundIt() {
        // A 40x40 bitmap, so the arc's bounds below cover the whole canvas.
        val image = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(image)
        val arc = ProgressArcDrawable()
        // drawn before its bounds are set, then with them
        arc.draw(canvas)
        // The first draw ran with empty bounds; this one draws with the full 40x40 area.
        arc.setBounds(0, 0, 40, 40)
        arc.draw(canvas)
        // what is drawn next lands unturned: a square in the top right corner
        canvas.drawRect(30f, 0f, 40f, 10f, android.graphics.Paint().apply { color = android.graphics.Color.RED })
        // Pixel (35, 5) lies inside the 30..40 by 0..10 square only if the canvas carries no
        // transform left by the arc's draws.
        assertEquals(android.graphics.Color.RED, image.getPixel(35, 5))
    }

    @Test
    fun a9StillOfTheOtherSideGoesOnToC3() {
        // as A7 leaves it for a two-sided document read on its front
        val activity = show(FragmentDefinition.A7) {
            // A 40x30 front image whose found rectangle is the whole image.
            BrisatraData.ScanState.pending = UnprocessedScan(
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888), Side.FRONT, android.graphics.RectF(0f, 0f, 40f, 30f))
        }
        BrisatraData.CaptureState.side = Side.FRONT
        // Passes on A7's one-sided result; flowFinished then ends A7's step so the next screen
        // appears.
        ViewModelFactories.getViewModelFactory().flowACoordinator.handleDocumentOneSidedResult(DocumentOneSidedResult(false, false))
        idle()
        ViewModelFactories.getViewModelFactory().flowController.flowFinished()
        idle()
        assertTrue(activity.child() is OtherSideCaptureFragment)
        activity.shutter(R.id.next)
        // The still taken on the other-side screen is recognised as the back.
        assertEquals(Side.BACK.name, BrisatraData.ScanState.pending!!.recognition.value)
        assertTrue(activity.showsC3())
    }

    @Test
    fun a11StillOfTheFrontGoesOnToC3() {
        // The document size is handed in before A11 is built, so it frames an ID card.
        val activity = show(FragmentDefinition.A11) { BrisatraData.ScanState.document = DocumentConfigs.idCardSizeConfig }
        activity.shutter(R.id.capture_button)
        assertEquals(Side.FRONT.name, BrisatraData.ScanState.pending!!.recognition.value)
        assertTrue(activity.showsC3())
    }

    @Test
    fun a11FrameKeepsTheProportionsOfThePassportWhenTheOverlayDraws() {
        // 125 x 88 mm gives a height-to-width ratio of 0.704, which the frame must hold within
        // 0.01.
        val activity = show(FragmentDefinition.A11) { BrisatraData.ScanState.document = Document(widthMm = 125.0, heightMm = 88.0) }
        val overlay = activity.findViewById<DocumentOverlay>(R.id.documentOverlay)
        // Copied, so the later comparison does not see the same Rect that drawing might change in
        // place.
        val frame = Rect(overlay.framingRect)
        assertEquals(88.0 / 125.0, frame.height() / frame.width().toDouble(), 0.01)
        overlay.draw(Canvas(android.graphics.Bitmap.createBitmap(overlay.width, overlay.height, android.graphics.Bitmap.Config.ARGB_8888)))
        // Drawing must leave the framing rectangle exactly where layout put it.
        assertEquals(frame, overlay.framingRect)
    }

    @Test
    fun a12StillOfTheBackGoesOnToC3() {
        val activity = show(FragmentDefinition.A12) { BrisatraData.ScanState.document = DocumentConfigs.idCardSizeConfig }
        activity.shutter(R.id.capture_button)
        assertEquals(Side.BACK.name, BrisatraData.ScanState.pending!!.recognition.value)
        assertTrue(activity.showsC3())
    }

    @Test
    fun a13SizeChoiceThenStillGoesOnToC3() {
        val activity = show(FragmentDefinition.A13)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(125.0, BrisatraData.ScanState.document!!.widthMm, 0.0)
        activity.shutter(R.id.next)
        assertEquals(Side.FRONT.name, BrisatraData.ScanState.pending!!.recognition.value)
        assertTrue(activity.showsC3())
    }
}
