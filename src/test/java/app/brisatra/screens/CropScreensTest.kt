/*
 * Robolectric tests cover the crop sub-flow, which opens on C3 and moves on to C4 and then C1 by
 * button clicks. Before each test a white 400x250 front scan is made pending, with the card found
 * at (100, 60)-(300, 190). showC3 then pushes a back entry that records "back" and shows C3 with a
 * completion that records "sub-flow", so ended shows which exit each click took. The getters find
 * the crop parent, its single child, the image container and its polygon anew on every access, so
 * they follow the screen after each click. Tests click buttons, dispatch touches and draw the view
 * into bitmaps, then check pixels, stored images and polygons.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.R
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.views.flowC.BaseCFragment
import com.brisatra.core.internal.Side
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.CoreConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The crop sub-flow C3 → C4 → C1 on a pending scan, started at C3 as the coordinators start it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropScreensTest {
    /**
     * Exit labels in the order they happened.
     */
    private val ended = mutableListOf<String>()
    private lateinit var activity: BrisatraCoreActivity
    private val parent get() = activity.supportFragmentManager.fragments.filterIsInstance<BaseCFragment>().single()
    /**
     * single() fails whenever the parent holds more or fewer than one child screen.
     */
    private val child get() = parent.childFragmentManager.fragments.single()
    private val crop get() = parent.binding!!.imageContainer
    /**
     * Corner order as the tests use it: index 0 top-left, 1 top-right, 2 bottom-right, and 3
     * shares the left edge with 0.
     */
    private val corners get() = crop.cropPolygon.polygon

    // an 85.6 x 54 mm card whose front blocks the left half of its top quarter
    private val card = Document(widthMm = 85.6, heightMm = 54.0, zones = mutableListOf(
        DocumentZone(side = "F", x = 0.0, y = 0.0, width = 0.5, height = 0.25, isBlock = true)))

    @Before
    fun showC3() {
        // The crop screens need the native OpenCV library loaded before any Mat is made.
        assertTrue(OpenCVLoader.initDebug())
        BehindLicence.enter()
        BehindLicence.enter() // again: the licence manager's first check drops the test licence
        Brisatra.viewModelFactory = AppViewModelFactory()
        // without the camera permission the activity shows nothing yet
        activity = Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
        // Fresh config and scan state, so flags a test sets do not carry into the next.
        BrisatraData.App.config = CoreConfiguration()
        BrisatraData.ScanState.reset()
        BrisatraData.ScanState.document = card
        // a white 400 x 250 scan with the card found at (100, 60)-(300, 190)
        val scan = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The card found at (100, 60)-(300, 190) in scan pixels; corners are later checked after
        // scaling.
        BrisatraData.ScanState.pending = UnprocessedScan(scan, Side.FRONT, card, RectF(100f, 60f, 300f, 190f))
        val flow = ViewModelFactories.getViewModelFactory().flowController
        // The back entry that C3's retake button pops.
        flow.addBack("A9") { ended += "back" }
        flow.showFragment(FragmentDefinition.C3, AnimationDirection.NONE, { ended += "sub-flow" })
        idle()
    }

    /**
     * With 0 it runs only tasks already due; a larger ms moves the looper clock that far.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Clicks on the current child screen, so the same id reaches C3, C4 or C1 depending on where
     * the flow is.
     */
    private fun click(id: Int) {
        child.requireView().findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * Down, move and up all carry time 0; only the action and position matter to the drag.
     */
    private fun touch(action: Int, x: Int, y: Int) =
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    /**
     * Renders the crop view at its own size so tests can read what it drew.
     */
    private fun shot() = Bitmap.createBitmap(crop.width, crop.height, Bitmap.Config.ARGB_8888).also { crop.draw(Canvas(it)) }

    @Test
    fun c3ShowsTheAutoCropWithItsBorderRetakeGoesBackContinueWithoutCroppingEndsTheSubFlow() {
        assertTrue(child is AutoCropFragment)
        // The view's bitmap may differ from the 400-pixel scan; at 800 pixels wide the scale is 2
        // and corner 0 would be (200, 120).
        val scale = crop.bitmap!!.width / 400f
        assertEquals(Point((100 * scale).toInt(), (60 * scale).toInt()), corners[0])
        assertEquals(Point((300 * scale).toInt(), (190 * scale).toInt()), corners[2])
        // A point on the card's left edge, halfway between corners 0 and 3, where the border is
        // drawn.
        val border = shot().getPixel(corners[0].x, (corners[0].y + corners[3].y) / 2)
        assertEquals(activity.getColor(R.color.BrisatraDocumentScanHighlightColor), border)

        click(R.id.c_negative_button)
        assertEquals(listOf("back"), ended)

        // With cropping off, finish ends the sub-flow from C3 and stores the front image.
        BrisatraData.App.config.enableCropping = false
        click(R.id.c_finish_button)
        assertEquals(listOf("back", "sub-flow"), ended)
        assertTrue(BrisatraData.ScanState.state.frontImage != null)
    }

    @Test
    fun c4DrawsTheBlockedZonesAndConfirmStoresTheImageAndPolygonBySide() {
        click(R.id.c_finish_button)
        assertTrue(child is CropConfirmFragment)
        // Lets C4's drawing settle over 600 ms before the pixels are read.
        idle(600)
        val shot = shot()
        // Maps a fraction of the card box to a pixel; at(0.25, 0.12) falls inside the blocked zone
        // (x below 0.5, y below 0.25), the other two outside it.
        fun at(fx: Double, fy: Double) = shot.getPixel(
            (corners[0].x + fx * (corners[2].x - corners[0].x)).toInt(),
            (corners[0].y + fy * (corners[2].y - corners[0].y)).toInt())
        assertEquals(Color.BLACK, at(0.25, 0.12))
        assertEquals(Color.WHITE, at(0.12, 0.4))
        assertEquals(Color.WHITE, at(0.75, 0.12))

        BrisatraData.App.config.requireCroppedImage = false
        BrisatraData.CaptureState.side = Side.BACK
        // Held to prove the stored image and polygon are these same objects.
        val (image, polygon) = crop.bitmap to corners
        click(R.id.c_finish_button)
        assertSame(image, BrisatraData.ScanState.state.backImage)
        assertSame(polygon, BrisatraData.ScanState.state.backDocumentPosition)
        // With the side set to back, the front slot stays empty.
        assertNull(BrisatraData.ScanState.state.frontImage)
        assertEquals(listOf("sub-flow"), ended)
    }

    @Test
    fun c1HintAnimationLeavesTheOtherCornerHandlesWhite() {
        click(R.id.c_finish_button)
        click(R.id.crop_needed_button)
        assertTrue(child is CropFragment)
        // A second's idle lets C1 settle before the first shot.
        idle(1000)
        // just outside the card, within the handle on its top-right corner
        fun handle() = shot().getPixel(corners[1].x + 6, corners[1].y - 6)
        assertEquals(Color.WHITE, handle())
        // the hint C1 starts after 3 s, with the view drawn while it runs
        crop.startAnimation()
        repeat(3) { shot() }
        assertEquals(Color.WHITE, handle())
    }

    @Test
    fun theBannerShownWithoutItsCloseButtonShowsItAgainWhenAskedNextTime() {
        val banner = parent.binding!!.errorBanner
        banner.showBanner("first", showCloseButton = false)
        banner.hideBanner()
        // Shown this time with its default close setting, after the earlier banner hid its close
        // button.
        banner.showBanner("second")
        assertEquals(android.view.View.VISIBLE, banner.findViewById<android.view.View>(R.id.error_close_button).visibility)
    }

    @Test
    fun errorBannerInflatesWithoutAParent() {
        // Inflated with no parent, so the root must come back unattached.
        val banner = ErrorBannerBinding.inflate(activity.layoutInflater, null)
        assertNull(banner.root.parent)
    }

    @Test
    fun c1DragsACornerAndFinishStoresTheCropCutToTheDocumentsRatio() {
        click(R.id.c_finish_button)
        click(R.id.crop_needed_button)
        assertTrue(child is CropFragment)
        // Copied, since the polygon's point moves during the drag.
        val corner = Point(corners[2])
        touch(MotionEvent.ACTION_DOWN, corner.x, corner.y)
        touch(MotionEvent.ACTION_MOVE, corner.x + 8, corner.y + 6)
        touch(MotionEvent.ACTION_UP, corner.x + 8, corner.y + 6)
        // The drag moves corner 2 by exactly (8, 6).
        assertEquals(Point(corner.x + 8, corner.y + 6), corners[2])

        BrisatraData.CaptureState.side = Side.FRONT
        click(R.id.c_finish_button)
        val image = BrisatraData.ScanState.state.frontImage!!
        // 54 / 85.6 ≈ 0.631; the stored front crop must keep that height-to-width ratio within
        // 0.02.
        assertEquals(54.0 / 85.6, image.height / image.width.toDouble(), 0.02)
        assertEquals(listOf("sub-flow"), ended)
    }
}
