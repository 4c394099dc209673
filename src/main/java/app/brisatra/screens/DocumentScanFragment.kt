/*
 * Hosts the document-capture screen. It places a camera child fragment into its layout, builds a
 * view binding of the overlays by hand, and turns ScreenEvents callbacks into changes on those
 * views. Most callbacks hop onto the UI thread with activity?.runOnUiThread and then call a
 * private extension in the companion object, so they do nothing once the fragment has no activity.
 * The binding field, set in onCreateView, is the state these callbacks share; before it exists,
 * their null-safe chains do nothing. onResume subscribes to two DetectionHub LiveData streams, and
 * setFrameListener hands a listener to the camera fragment and may trigger a capture.
 */
package app.brisatra.screens

import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.detection.drawables.DetectionOverlay
import com.brisatra.core.detection.drawables.DrawMrz
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.flow.views.BrisatraParentFragment
import com.brisatra.core.flow.views.flowA.DrawDocumentObserver
import com.brisatra.core.flow.views.flowA.DrawMrzObserver
import com.brisatra.core.flow.views.uiComponents.errorBanner.ErrorBanner
import com.brisatra.core.flow.views.uiComponents.misc.BackgroundFade
import com.brisatra.core.flow.views.uiComponents.misc.DocumentOverlay
import com.brisatra.core.internal.Side
import java.io.File

/**
 * Screen A: fragment showing the camera together with the document scan overlays
 */
class DocumentScanFragment : BrisatraParentFragment(), ScreenEvents {

    /**
     * A new instance is created in each onStart and stays null until then, so earlier calls to
     * onResume or setFrameListener skip the camera.
     */
    private var cameraFragment: CameraHostFragment? = null
    /**
     * Holds the latest color animator started by animateBackgroundColor, so that
     * resetBackgroundColor can cancel it.
     */
    private var overlayAnimator: ObjectAnimator? = null
    /**
     * Built in onCreateView from the inflated layout; while it is null, every binding?. chain in
     * this class does nothing.
     */
    internal var binding: CaptureScreenBinding? = null

    internal var documents: List<Document> = emptyList()

    init {
        ValueAnimator.ofFloat(0f, 1f)
        ValueAnimator.ofFloat(1f, 0f)
    }

    override fun onStart() {
        super.onStart()

        activity?.title = context?.getString(R.string.SCREEN_A_NAV_TITLE)

        cameraFragment = CameraHostFragment()
        // Uses the activity's fragment manager rather than a child manager and replaces whatever
        // is in camera_container; if the activity is gone, nothing happens.
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.camera_container, requireNotNull(cameraFragment))?.commit()
    }

    override fun onResume() {
        super.onResume()
        cameraFragment?.onResume()

        // Mark a pending draw event as handled before observing again
        DetectionHub.pendingResultLiveData.value?.let {
            if (!it.handled) {
                it.handled = true
            }
        }
        // Both observers use this fragment as their lifecycle owner. LiveData passes its current
        // value to an observer as soon as it becomes active, which is why the stored event is
        // flagged before this call.
        DetectionHub.pendingResultLiveData.observe(this, FunctionObserver(DrawDocumentObserver(this)))
        DetectionHub.frameLiveData.observe(this, FunctionObserver(DrawMrzObserver(this)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // attachToRoot is false because the caller adds the returned view; that root is cast to
        // FrameLayout below, so the layout's root must be a FrameLayout.
        val rootView = inflater.inflate(R.layout.fragment_base_a, container, false)

        // Look up a required child view, failing with the missing view's resource name
        fun <T : View> View.requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(this, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + resources.getResourceName(id)
                )

        // Find all views
        val backgroundFade: BackgroundFade = rootView.requireChild(R.id.backgroundFade)
        val root = rootView as FrameLayout
        // These lookups throw away their result; they only make view creation throw when the
        // layout lacks one of these containers.
        rootView.requireChild<FrameLayout>(R.id.camera_container)
        rootView.requireChild<FrameLayout>(R.id.camera_info_overlay)
        rootView.requireChild<FrameLayout>(R.id.camera_preview_overlay)

        val cardFlipper: FrameLayout = rootView.requireChild(R.id.card_flipper)
        // The flip-card views are looked up inside card_flipper, so they must be its descendants,
        // not just somewhere under the root.
        val captureLayout = CaptureLayoutBinding(
            cardFlipper,
            cardFlipper.requireChild<FrameLayout>(R.id.card_back),
            cardFlipper.requireChild<ImageView>(R.id.card_flip_back_image),
            cardFlipper.requireChild<ImageView>(R.id.card_flip_front_image),
            cardFlipper,
            cardFlipper.requireChild<FrameLayout>(R.id.card_front),
        )

        val circularLoader: FrameLayout = rootView.requireChild(R.id.circular_loader)
        // The spinner, its background and its text must sit under circular_loader for these
        // lookups to succeed.
        val progressBar: ProgressBar = circularLoader.requireChild(R.id.progress_circular)
        circularLoader.requireChild<ProgressBar>(R.id.progress_circular_background)
        val progressText: TextView = circularLoader.requireChild(R.id.progress_circular_text)
        val progressMessage = ProgressMessageBinding(circularLoader, progressBar, progressText)

        val detectionOverlay: DetectionOverlay = rootView.requireChild(R.id.detectionOverlay)
        val documentOverlay: DocumentOverlay = rootView.requireChild(R.id.documentOverlay)
        val errorBanner: ErrorBanner = rootView.requireChild(R.id.error_banner)
        // This container is only checked for presence; containerId below names the same view.
        rootView.requireChild<FrameLayout>(R.id.fragmentAContainer)
        val explainerText: TextView = rootView.requireChild(R.id.progress_circular_explainer)
        val subjectText: TextView = rootView.requireChild(R.id.progress_circular_subject)
        val progressInformation: LinearLayout = rootView.requireChild(R.id.progress_information)
        val timeProgress: ImageView = rootView.requireChild(R.id.time_progress)

        // Assigned only after every lookup has succeeded, so a missing view leaves binding null
        // rather than half filled.
        binding = CaptureScreenBinding(
            root,
            backgroundFade,
            captureLayout,
            progressMessage,
            detectionOverlay,
            documentOverlay,
            errorBanner,
            explainerText,
            subjectText,
            progressInformation,
            timeProgress,
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = getString(R.string.SCREEN_A_NAV_TITLE)

        // Define the model files
        FilePaths.configDir =
            File(view.context.cacheDir, "brisatra-neural-model-unpacked/config")
        // Both paths sit under the app cache directory and are written to FilePaths again on each
        // view creation.
        FilePaths.networkDir =
            File(view.context.cacheDir, "brisatra-neural-model-unpacked/network")
        if (!FilePaths.configDir.exists() || !FilePaths.networkDir.exists()) {

            // The result of this check is not used
        }

        // On the main thread runOnUiThread runs at once, so the flip-card views are hidden before
        // the first frame.
        onCaptureComplete()

        // Change distance for flip card to prevent overlapping
        val scale = resources.displayMetrics.density
        binding?.captureLayout?.let {
            // cameraDistance is given in pixels, so it is scaled by density; with density 3 each
            // card gets 24000.
            it.cardFront.cameraDistance = scale * 8000
            it.cardBack.cameraDistance = scale * 8000
        }
    }

    override val containerId = R.id.fragmentAContainer

    /**
     * Snaps the MRZ quad to the crop rect with no animation, while resume moves it there with an
     * animation.
     */
    override fun release() {
        activity?.runOnUiThread {
            updateMrzPoints()
        }
    }

    override fun resume() {
        activity?.runOnUiThread {
            animateMrzPoints()
        }
    }

    override fun showProgressSpinner() {
        activity?.runOnUiThread {
            startProgressSpinner()
        }
    }

    override fun showHint(text: String) {
        activity?.runOnUiThread {
            showHintText(text)
        }
    }

    override fun showSubtitle(message: String?) {
        activity?.runOnUiThread {
            showSubtitleText(message)
        }
    }

    /**
     * Unlike the wrappers around it, this method and dismiss change the banner on the calling
     * thread without runOnUiThread.
     */
    override fun showMessage(message: String?) {
        binding?.errorBanner?.showBanner(message)
    }

    override fun dismiss() {
        binding?.errorBanner?.hideBanner()
    }

    override fun setFrameListener(listener: DocumentListener) {

        // Calls awaitIdle on the frame, main, detection and vote workers in that order and clears
        // DetectionHub.initialized before each detection-worker wait, all before the listener is
        // attached.
        DetectionHub.frameWorker.awaitIdle()
        DetectionHub.mainWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.initialized = false
        DetectionHub.detectionWorker.awaitIdle()
        DetectionHub.voteWorker.awaitIdle()

        cameraFragment?.let { cf ->

            cf.resultListener = listener

            // Take a picture when the camera and its capture callback are available
            val camera = cf.previewFragment?.takeIf { it.captureReady } ?: return@let
            // If the camera (or a bound one) or its callback is missing, the listener is still
            // attached but no picture is taken.
            val callback = camera.captureCallback ?: return@let
            // The captured image goes to the camera's own callback on its executor, not back to
            // this fragment.
            camera.imageCapture.takePicture(camera.cameraExecutor, callback)
        }
    }

    override fun reset() {

    }

    override fun onSideDetected(document: Document, side: Side) {
        // Only MRZ_SIDE is remapped, using the side string of the document's MRZ zone: "B" gives
        // BACK and "MRZ_SIDE" stays MRZ_SIDE, while a missing zone or any other string gives
        // UNKNOWN. Other sides pass through unchanged.
        val side = when (side) {
            Side.MRZ_SIDE -> {
                val side = when (document.findMrzZone()?.side) {
                    "F", "FRONT" -> Side.FRONT
                    "B", "BACK" -> Side.BACK
                    "MRZ_SIDE" -> Side.MRZ_SIDE
                    else -> Side.UNKNOWN
                }
                side
            }
            else -> side
        }
        binding?.documentOverlay?.showDocumentSide(document, side)
    }

    override fun onDocumentFound(document: Document) {
        binding?.documentOverlay?.showDocumentBorder(document)
    }

    override fun showFrontPreview(bitmap: Bitmap) {
        binding?.captureLayout?.cardFlipFrontImage?.setImageBitmap(bitmap)
    }

    override fun showBackPreview(bitmap: Bitmap) {
        binding?.captureLayout?.cardFlipBackImage?.setImageBitmap(bitmap)
    }

    override fun onCaptureComplete() {
        activity?.runOnUiThread {
            hideProgressViews()
        }
    }

    /**
     * Returns null when there is no framing rect or no overlay. RectF(cropRect) makes a new rect,
     * so the overlay's framingRect is left untouched.
     */
    override fun mapBitmapRect(image: Bitmap): RectF? =
        getCropRect()?.let { cropRect ->

            RectF(cropRect)
                .let { mappedRect ->

                    // Scale crop rect in relation to preview
                    val scaleWidth = image.width.toFloat() / (binding?.documentOverlay?.width
                        ?: return null)

                    // A single factor, the image width over the overlay width, scales all four
                    // edges, vertical ones included. For example, an overlay 1080 wide and an
                    // image 2160 wide give 2, which turns (100, 200, 980, 800) into (200, 400,
                    // 1960, 1600).
                    mappedRect.left *= scaleWidth
                    mappedRect.top *= scaleWidth
                    mappedRect.right *= scaleWidth
                    mappedRect.bottom *= scaleWidth

                    mappedRect
                }
        }

    /**
     * The overlay's framingRect is the area that mapBitmapRect, the MRZ quad updates and the
     * background fade all start from.
     */
    override fun getCropRect(): Rect? = binding?.documentOverlay?.framingRect

    override fun startScan() {
        binding?.documentOverlay?.hideOverlay()
    }

    override fun stopScan() {
        binding?.documentOverlay?.showDefaultBorder()
    }

    override fun clearOverlay() {
        binding?.documentOverlay?.showDefaultCorners()
    }

    override fun setMrzColor(color: DrawMrz.Companion.MrzColor) {
        activity?.runOnUiThread {
            applyMrzColor(color)
        }
    }

    override fun animateOverlayColor(fromColor: Int, toColor: Int, duration: Long) {
        activity?.runOnUiThread {
            animateBackgroundColor("backgroundColor", fromColor, toColor, duration)
        }
    }

    override fun finish() {
        activity?.runOnUiThread {
            resetBackgroundColor()
        }
    }

    override fun fadeBackground(endColor: Int, duration: Long, forceAnimation: Boolean) {
        activity?.runOnUiThread {
            startBackgroundFade(endColor, duration, forceAnimation)
        }
    }

    override fun pause() {
        activity?.runOnUiThread {
            stopBackgroundFade()
        }
    }

    override fun flush() {
        binding?.documentOverlay?.let { overlay ->
            activity?.runOnUiThread {
                // postValue and postInvalidate queue the update; the overlay reference was taken
                // before the thread hop.
                overlay.instructionText.postValue(null)
                overlay.postInvalidate()
            }
        }
    }

    override fun addAnimationListener(flipListener: AnimatorListenerAdapter) {

        // Adjust flip card to document overlay framing rect
        val strokeWidth: Float =
            binding?.documentOverlay?.staticDocumentBorderPaint?.strokeWidth ?: 0f
        // The cards take the framing rect's size plus one stroke width, centred. For example, 800
        // x 500 with a 6 px stroke gives 806 x 506; without an overlay both sizes are 0. Both
        // cards share this one LayoutParams object.
        val minLen: Int = binding?.documentOverlay?.framingRect?.width() ?: 0
        val maxLen: Int = binding?.documentOverlay?.framingRect?.height() ?: 0
        val layoutParams = FrameLayout.LayoutParams(
            (minLen + strokeWidth).toInt(), (maxLen + strokeWidth).toInt(), Gravity.CENTER
        )
        binding?.captureLayout?.let {
            it.cardFront.layoutParams = layoutParams
            it.cardBack.layoutParams = layoutParams
        }

        // Set listener on the flip out animation
        val flipOutAnimation = AnimatorInflater.loadAnimator(
            context, R.animator.flip_out_animation
        ) as AnimatorSet
        val flipInAnimation = AnimatorInflater.loadAnimator(
            context, R.animator.flip_in_animation
        ) as AnimatorSet

        // Only the flip-out animator, which targets the front card, carries the caller's listener;
        // both animators are started back to back.
        flipOutAnimation.addListener(flipListener)

        binding?.captureLayout?.let {

            // These are the three views that hideProgressViews sets to GONE, so they must be made
            // visible before the animation runs.
            it.rootView.visibility = View.VISIBLE
            it.cardBack.visibility = View.VISIBLE
            it.cardFront.visibility = View.VISIBLE
        }

        // Run flip card animation
        flipOutAnimation.setTarget(binding?.captureLayout?.cardFront)
        flipInAnimation.setTarget(binding?.captureLayout?.cardBack)
        flipOutAnimation.start()
        flipInAnimation.start()
    }

    override fun setDrawMrz(draw: Boolean) {
        activity?.runOnUiThread {
            // Only MRZ drawing follows the flag; document and progress drawing are always
            // turned off here.
            setDrawFlags(false, false, draw)
        }
    }

    companion object {

        /**
         * Spins the indicator around its own centre once per 1000 ms at constant speed, repeating
         * without end, and hides the status label.
         */
        private fun DocumentScanFragment. startProgressSpinner() {
            val rotate: Animation =
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.duration = 1000
            rotate.interpolator = LinearInterpolator()
            rotate.repeatCount = Animation.INFINITE

            binding?.progressMessage?.progressIndicator?.startAnimation(rotate)
            binding?.progressMessage?.statusLabel?.visibility = View.GONE
        }

        /**
         * Makes the title visible each time, so a hint stays on screen until something else hides
         * it.
         */
        private fun DocumentScanFragment. showHintText(message: String) {
            binding?.titleText?.let {
                it.visibility = View.VISIBLE
                it.text = message
            }
        }

        private fun DocumentScanFragment. showSubtitleText(message: String?) {
            binding?.subtitleText?.let {
                // A null or empty message is replaced by String.EMPTY, but the view is shown
                // either way.
                it.text = if (!message.isNullOrEmpty()) message else String.EMPTY
                it.visibility = View.VISIBLE
            }
        }

        /**
         * Hides the flip-card container and both cards; addAnimationListener shows them again.
         */
        private fun DocumentScanFragment. hideProgressViews() {
            binding?.captureLayout?.let {
                it.rootView.visibility = View.GONE
                it.cardBack.visibility = View.GONE
                it.cardFront.visibility = View.GONE
            }
        }

        private fun DocumentScanFragment. applyMrzColor(color: DrawMrz.Companion.MrzColor) {
            // DETECTED picks the detected-border color and any other value picks the highlight
            // color; nothing changes if the overlay has no mrzDrawer.
            binding?.detectionOverlay?.mrzDrawer?.let { mrzDrawer ->

                val colorToDraw = when (color) {
                    DrawMrz.Companion.MrzColor.DETECTED -> ResourceUtils.getColor(mrzDrawer.context, R.color.BrisatraMrzBoxDetectedBorder)
                    else -> ResourceUtils.getColor(mrzDrawer.context,
                        R.color.BrisatraDocumentScanHighlightColor
                    )
                }

                mrzDrawer.strokePaint.color = colorToDraw
                mrzDrawer.fillPaint.color = colorToDraw
                // Paint.setColor also sets alpha, so the fill alpha must come after it; 51 out of
                // 255 is about 20 % opacity.
                mrzDrawer.fillPaint.alpha = 51 // Subtle fill
            }

            // Runs even when there is no drawer, as long as the overlay exists.
            binding?.detectionOverlay?.invalidate()
        }

        private fun DocumentScanFragment. updateMrzPoints() {
            val rect = getCropRect() ?: return
            val drawer = binding?.detectionOverlay?.mrzDrawer ?: return
            // The target corners come from MrzOverlayDrawer.quadFromRect applied to the crop rect;
            // without a crop rect or drawer, nothing happens.
            val target = MrzOverlayDrawer.quadFromRect(rect)

            // Update points immediately
            drawer.leftTop.set(target.leftTop.x, target.leftTop.y)
            drawer.rightTop.set(target.rightTop.x, target.rightTop.y)
            drawer.rightBottom.set(target.rightBottom.x, target.rightBottom.y)
            drawer.leftBottom.set(target.leftBottom.x, target.leftBottom.y)

            drawer.overlay.invalidate()
        }

        private fun DocumentScanFragment. animateMrzPoints() {
            val rect = getCropRect() ?: return
            val drawer = binding?.detectionOverlay?.mrzDrawer ?: return
            val target = MrzOverlayDrawer.quadFromRect(rect)

            // Animate from current to target quad
            val values = drawer.pointValues
            values[MrzOverlayDrawer.leftTopXProperty.name] =
                Pair(drawer.leftTop.x, target.leftTop.x)
            values[MrzOverlayDrawer.leftTopYProperty.name] =
                Pair(drawer.leftTop.y, target.leftTop.y)
            values[MrzOverlayDrawer.rightTopXProperty.name] =
                Pair(drawer.rightTop.x, target.rightTop.x)
            values[MrzOverlayDrawer.rightTopYProperty.name] =
                Pair(drawer.rightTop.y, target.rightTop.y)
            values[MrzOverlayDrawer.rightBottomXProperty.name] =
                Pair(drawer.rightBottom.x, target.rightBottom.x)
            values[MrzOverlayDrawer.rightBottomYProperty.name] =
                Pair(drawer.rightBottom.y, target.rightBottom.y)
            values[MrzOverlayDrawer.leftBottomXProperty.name] =
                Pair(drawer.leftBottom.x, target.leftBottom.x)
            values[MrzOverlayDrawer.leftBottomYProperty.name] =
                Pair(drawer.leftBottom.y, target.leftBottom.y)

            // Starts the animation only after all eight pairs are stored.
            drawer.startAnimation(100)
        }

        /**
         * All three flags are written before a single invalidate, so one redraw reflects them
         * together.
         */
        private fun DocumentScanFragment. setDrawFlags(doc: Boolean, progress: Boolean, mrz: Boolean) {
            binding?.detectionOverlay?.let { overlay ->

                overlay.shouldDrawDocument = doc
                overlay.shouldDrawProgress = progress
                overlay.shouldDrawMrz = mrz
                overlay.invalidate()
            }
        }

        /**
         * Animate the overlay background color
         */
        private fun DocumentScanFragment. animateBackgroundColor(
            propertyToAnimate: String,
            fromColor: Int,
            toColor: Int,
            duration: Long,
        ) {
            binding?.detectionOverlay?.let {

                // Create new ObjectAnimator instance
                val value = ArgbEvaluator()
                // ObjectAnimator drives the overlay through the setter named by propertyToAnimate
                // ("backgroundColor" means setBackgroundColor), and ArgbEvaluator blends each
                // color channel separately. The new animator replaces the reference in
                // overlayAnimator.
                overlayAnimator = ObjectAnimator.ofObject(
                    it, propertyToAnimate, value, fromColor, toColor
                ).apply {
                    setDuration(duration)
                    start()
                }
            }
        }

        /**
         * Reset the background color
         */
        private fun DocumentScanFragment. resetBackgroundColor() {
            // Cancelling first stops a running color animation from painting over the transparent
            // background on its next frame.
            overlayAnimator?.cancel()
            binding?.detectionOverlay?.setBackgroundColor(Color.TRANSPARENT)
        }

        /**
         * Start a FadeDrawer cycle
         */
        private fun DocumentScanFragment. startBackgroundFade(
            endColor: Int,
            duration: Long,
            forceAnimation: Boolean,
        ) {
            // With no framing rect, an empty Rect is passed to the fade instead of null.
            val cropRect = getCropRect() ?: Rect()
            binding?.backgroundFade?.startFade(endColor, duration, cropRect, forceAnimation)
        }

        /**
         * Stop the FadeDrawer cycle
         */
        private fun DocumentScanFragment. stopBackgroundFade() {
            binding?.backgroundFade?.clearFade()
        }
    }
}
