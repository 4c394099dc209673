/*
 * Opens the review screens through FlowController in a real BrisatraCoreActivity and checks what
 * each one draws, what it stores into BrisatraData and which screen it opens next. Setup passes
 * the licence check and clears BrisatraData and its config before building the activity. Each test
 * then sets the scan state a screen reads, either shows the screen directly or invokes
 * ScreenActions callbacks taken from the view-model factory, and idles the main looper so fragment
 * transactions run. Steps that lead to a camera screen are checked with the activity finished, by
 * reading FlowController's private currentDefinition. The J1 tests also start a stub server whose
 * client logs every requested path.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.R
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.views.flowC.BaseCFragment
import com.brisatra.core.flow.views.uiComponents.documentPicker.DocumentPickerRecyclerView
import com.brisatra.core.flow.views.uiComponents.drawableImage.DrawableImageView
import com.brisatra.core.internal.Side
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.result.DocumentResult
import com.brisatra.core.pub.validators.CustomValidator
import com.brisatra.stubserver.StubServer
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** F1, G2, H1, H2 and J1, each shown through FlowController with the scan state it reads handed in. */
// Pixels and OpenCV need NATIVE graphics; the camera screens' native stand-in loads in the default sandbox (that of the
// start test), as one class loader only may hold it.
@RunWith(RobolectricTestRunner::class)
class ReviewScreensTest {
    private lateinit var activity: BrisatraCoreActivity
    /**
     * Looked up on each use, so it follows the factory that openActivity installs.
     */
    private val flow get() = ViewModelFactories.getViewModelFactory().flowController

    @Before
    fun openActivity() {
        BehindLicence.enter()
        // Clearing the data and installing a fresh config keeps images, pending scans and
        // validators from one test out of the next.
        BrisatraData.clear()
        BrisatraData.App.config = CoreConfiguration()
        Brisatra.viewModelFactory = AppViewModelFactory()
        // no camera permission: the activity waits for it and shows nothing by itself
        activity = Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(definition: FragmentDefinition, action: (() -> Unit)? = null) {
        flow.showFragment(definition, AnimationDirection.NONE, action)
        idle()
    }

    /**
     * The screen is the parent fragment's only child; single and the cast fail the test otherwise.
     */
    private fun screen(): BrisatraBaseFragment = flow.parentFragment!!.childFragmentManager.fragments.single() as BrisatraBaseFragment

    private fun click(id: Int) {
        // Searches the parent's whole view tree, so the id may belong to the parent or to the
        // screen inside it.
        flow.parentFragment!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The camera screen a step opens: asked of FlowController with the activity finishing, so no camera screen (no
     * camera here) is built.
     */
    private fun cameraScreenOpenedBy(step: () -> Unit): Any? {
        // With the activity finishing, the flow controller records the next definition without
        // building a screen.
        activity.finish()
        step()
        // currentDefinition is private, so it is read by reflection.
        return FlowController::class.java.getDeclaredField("currentDefinition").apply { isAccessible = true }.get(flow)
    }

    /**
     * Wraps the click as a step so that cameraScreenOpenedBy can run it after finishing the
     * activity.
     */
    private fun press(id: Int) = { flow.parentFragment!!.requireView().findViewById<View>(id).performClick(); Unit }

    /**
     * A left-to-right stroke at height y, going from x 10 through 100 to 190, with every event
     * stamped with the same time.
     */
    private fun stroke(view: View, y: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 190f).forEach { (a, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, y, 0))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun f1PaintEraseUndoChangeTheMaskAndNextStoresItAndOpensG2() {
        // A white 200x100 front image gives F1 a picture to paint on, so that painted and erased
        // areas can be told apart later.
        BrisatraData.ScanState.state.frontImage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        show(FragmentDefinition.F1)
        val parent = flow.parentFragment as DrawingFragment
        val image = parent.requireView().findViewById<DrawableImageView>(R.id.imageView)
        // Thirty px above and below the view's centre, so the two strokes land on separate lines.
        val top = image.height / 2f - 30
        val bottom = image.height / 2f + 30
        stroke(image, top)
        click(R.id.erasing)
        stroke(image, top)
        click(R.id.undo)
        // An erase stroke that undo takes back leaves only the first painting frame.
        assertEquals(listOf(false), parent.frames.map { it.erasing })
        click(R.id.erasing)
        stroke(image, top)
        click(R.id.painting)
        stroke(image, bottom)
        // Erasing over the top line and then painting the bottom line gives three frames, with
        // only the middle one erasing.
        assertEquals(listOf(false, true, false), parent.frames.map { it.erasing })
        click(R.id.next_button)
        // Next stores the masked bitmap and its three frames as pending images and shows
        // ChangeSideFragment.
        val masked = BrisatraData.PendingImages.bitmap!!
        assertEquals(3, BrisatraData.PendingImages.frames!!.size)
        assertTrue(screen() is ChangeSideFragment)
        // the masked image: covered where painted, the picture where the paint was erased
        assertEquals(Color.BLACK, masked.getPixel(masked.width / 2, masked.height / 2 + 30))
        assertEquals(Color.WHITE, masked.getPixel(masked.width / 2, masked.height / 2 - 30))
    }

    @Test
    fun f1ImageAskedAfterItsViewIsGoneIsEmpty() {
        BrisatraData.ScanState.state.frontImage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        show(FragmentDefinition.F1)
        val parent = flow.parentFragment as DrawingFragment
        show(FragmentDefinition.H1)
        // Once H1 has replaced F1, F1's view is gone, and getBitmap returns a 1x1 bitmap instead
        // of failing.
        val image = parent.getBitmap()
        assertEquals(1 to 1, image.width to image.height)
    }

    /**
     * ScreenActions from the shared factory; the tests invoke its callbacks to reach the screens
     * those callbacks open.
     */
    private fun a7Actions() = ViewModelFactories.getViewModelFactory().create(ScreenActions::class.java)

    @Test
    fun g2DoneStoresThePendingImageAndGoesToA9AndChangeGoesBackToF1() {
        BrisatraData.ScanState.document = DocumentConfigs.idCardSizeConfig
        BrisatraData.ScanState.state.frontImage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        show(FragmentDefinition.F1)
        stroke(flow.parentFragment!!.requireView().findViewById(R.id.imageView), 20f)
        click(R.id.next_button)
        // Change leads back to F1 (ImageReviewFragment) and keeps the single stroke's frame.
        click(R.id.change_button)
        assertTrue(screen() is ImageReviewFragment)
        assertEquals(1, (flow.parentFragment as DrawingFragment).frames.size)
        click(R.id.next_button)
        val masked = BrisatraData.PendingImages.bitmap
        // Done opens A9. The checks below show that it also moved the pending bitmap into the
        // front image, cleared the pending slot and turned capture on.
        assertEquals(FragmentDefinition.A9, cameraScreenOpenedBy(press(R.id.done_button)))
        // The === check requires the very same bitmap object, not an equal copy.
        assertTrue(BrisatraData.ScanState.state.frontImage === masked)
        assertNull(BrisatraData.PendingImages.bitmap)
        assertTrue(BrisatraData.CaptureState.active)
    }

    /**
     * A white 400x200 capture whose MRZ quad spans x 60-340 and y 120-160. The bitmap and its
     * frame go into CaptureState for H1 to draw.
     */
    private fun h1Frame(): Bitmap {
        assertTrue(OpenCVLoader.initDebug())
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val corners = arrayOf(Point(60, 120), Point(340, 120), Point(340, 160), Point(60, 160))
        BrisatraData.CaptureState.imageWithData = bitmap to ScanFrame(Mat(), 1L, corners, intArrayOf(), emptyArray(), 400, Point())
        return bitmap
    }

    private fun h1Preview(): Bitmap =
        (flow.parentFragment!!.requireView().findViewById<ImageView>(R.id.wrong_scan).drawable as BitmapDrawable).bitmap

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun h1ShowsTheFrameWithTheMrzOutlined() {
        h1Frame()
        // Invoking onBack opens H1 (MrzNotReadFragment), as checked next.
        a7Actions().onBack!!.invoke()
        idle()
        assertTrue(screen() is MrzNotReadFragment)
        val frame = h1Preview()
        // the MRZ quad widened by 20 is outlined, the rest darkened
        assertEquals(activity.getColor(R.color.BrisatraDocumentScanHighlightColor), frame.getPixel(200, 100))
        assertEquals(Color.WHITE, frame.getPixel(200, 140))
        assertTrue(Color.red(frame.getPixel(10, 10)) < 200)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun h1ViewMadeAgainDarkensTheFrameOnlyOnce() {
        val capture = h1Frame()
        a7Actions().onBack!!.invoke()
        idle()
        val darkened = h1Preview().getPixel(10, 10)
        // the view goes and comes back, as on a return from the back stack
        val h1 = screen()
        // Detaching and attaching rebuilds the view, and the sampled pixel must keep its first
        // darkened value. The capture itself stays white, so the darkening never touches it.
        flow.parentFragment!!.childFragmentManager.beginTransaction().detach(h1).commitNow()
        flow.parentFragment!!.childFragmentManager.beginTransaction().attach(h1).commitNow()
        assertEquals(darkened, h1Preview().getPixel(10, 10))
        assertEquals(Color.WHITE, capture.getPixel(10, 10))
    }

    @Test
    fun h1RetryGoesBackToA7() {
        a7Actions().onBack!!.invoke()
        idle()
        // Retry on H1 leads back to A7.
        assertEquals(FragmentDefinition.A7, cameraScreenOpenedBy(press(R.id.retry_scanning_button)))
    }

    @Test
    fun h1BasicScanWithScanHelpOpensA13() {
        a7Actions().onBack!!.invoke()
        idle()
        // The basic-scan button on H1 opens A13.
        assertEquals(FragmentDefinition.A13, cameraScreenOpenedBy(press(R.id.do_basic_scan_button)))
    }

    @Test
    fun h2ListsEachFailedValidatorsMessageAndRetryGoesBackToA7() {
        // Both validators are expected to fail on this document, and each message is then listed
        // in the validators' order.
        val refused = CustomValidator(null).apply { invalidMessage = "Only passports" }
        val missing = CustomValidator(null).apply { invalidMessage = "No document" }
        BrisatraData.App.config = CoreConfiguration(validators = listOf(refused, missing))
        BrisatraData.ScanState.pending = UnprocessedScan(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Side.FRONT, null)
        // as A7 validates the read document before it fires onNext
        BrisatraData.App.config.allValidators.apply { document = DocumentResult(null, "D", null, "DE", null, null, null, null, null, null, emptyList()) }.validate()
        // onNext, with validation already failed, opens H2.
        a7Actions().onNext!!.invoke()
        idle()
        val list = flow.parentFragment!!.requireView().findViewById<RecyclerView>(R.id.validation_error_recycler_view)
        // Measured and laid out by hand so the RecyclerView binds its rows; without a layout it
        // has no children to read.
        list.measure(0, 0); list.layout(0, 0, 400, 400)
        // Each message is shown with a bullet and a space in front of it.
        assertEquals(listOf("\u2022 Only passports", "\u2022 No document"),
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        assertEquals(FragmentDefinition.A7, cameraScreenOpenedBy(press(R.id.retry_scanning_button)))
    }

    /**
     * Only the J1 tests start a server; it stays null otherwise, and stopServer skips it.
     */
    private var server: StubServer? = null
    /**
     * The encoded path of every request made through the intercepting client, in the order they
     * were sent.
     */
    private val asked = mutableListOf<String>()

    @After
    fun stopServer() {
        server?.stop()
        EnvironmentConfiguration.environment = Environment.Production
    }

    /** J1 shown as A7 shows it after reading an MRZ with this prefix, its models served by the local server. */
    private fun j1(prefix: String) {
        // The interceptor logs each path and passes the request on unchanged.
        server = startLocalServer(ApiClient.httpClient.newBuilder()
            .addInterceptor(Interceptor { asked += it.request().url().encodedPath(); it.proceed(it.request()) }).build())
        val frame = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)
        // A pending front scan with the given MRZ prefix; onStart then opens J1, which fetches
        // that prefix's models.
        BrisatraData.ScanState.pending = UnprocessedScan(frame, FrameResult("", "FRONT", null, 100f, RectF(0f, 0f, 200f, 120f)), MrzPrefix(prefix))
        a7Actions().onStart!!.invoke()
        idle()
    }

    private fun pick(row: Int) {
        val picker = flow.parentFragment!!.requireView().findViewById<DocumentPickerRecyclerView>(R.id.recycler_view)
        // The adapter arrives only once the models have come back from the server on another
        // thread.
        idleMainUntil { picker.adapter != null }
        // An exact 2000x600 measure and layout create the rows as children, so getChildAt(row)
        // finds one.
        picker.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        picker.layout(0, 0, 2000, 600)
        // The selection is passed straight to the listener, and then the select button confirms
        // it.
        picker.selectionListener!!.onItemSelected(null, picker.getChildAt(row), row, 0)
        click(R.id.button_select_model)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j1ModelsOfTheMrzPrefixSelectionSetsTheDocumentAndWithMaskingTemplatesGoesToC3() {
        // No cropped image is required, so the flow after selection heads to C3.
        BrisatraData.App.config = CoreConfiguration(requireCroppedImage = false)
        j1("I<NLD")
        pick(0)
        // The first model served for this prefix, with its 85.6 mm width as served.
        assertEquals("nl-id-card-2021", BrisatraData.ScanState.document!!.uuid)
        assertEquals(85.6, BrisatraData.ScanState.document!!.widthMm, 0.0)
        assertFalse(BrisatraData.ScanState.flagged)
        idleMainUntil { flow.parentFragment is BaseCFragment }
        // The masking templates were requested on the way to C3.
        assertTrue(asked.any { it.endsWith("/app-masking-templates") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j1SelectionWithNfcRequiredEndsTheScan() {
        // With both MRZ and NFC required, selecting a model goes straight to the wait screen
        // instead of C3.
        BrisatraData.App.config = CoreConfiguration(requireMrz = true, requireNfcWhenAvailable = true)
        j1("P<NLD")
        pick(0)
        // PROCESSING: the scan ends
        assertTrue(flow.parentFragment is WaitFragment)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j1WithoutAModelTakesTheModelMissingPathToC3AndF1() {
        // A prefix with no served model leads on to C3.
        j1("P<XXX")
        idleMainUntil { flow.parentFragment is BaseCFragment }
        // Ending the C3 flow leads to F1, whose screen is ImageReviewFragment.
        flow.flowFinished()
        idle()
        assertTrue(screen() is ImageReviewFragment)
    }
}
