/*
 * Shows the back camera's preview in a 4:3 portrait frame as wide as the screen, and binds
 * preview, still capture and frame analysis to the fragment's lifecycle. onViewCreated makes the
 * analyzer thread and posts setupPreviewLayout, which sizes the view, attaches
 * ViewFinderLayoutListener and starts the camera. Once the camera provider is ready on the main
 * thread, bindCameraUseCases picks preview and capture sizes from the camera's YUV output sizes
 * and binds all three use cases at once. Other code in the module reads previewView, imageCapture
 * and cameraExecutor, and should check captureReady first, which turns true once
 * bindCameraUseCases has assigned imageCapture.
 */
package app.brisatra.screens

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.common.util.concurrent.ListenableFuture
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.pub.Brisatra
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.round

class CameraFragment(val captureCallback: ImageCapture.OnImageCapturedCallback? = null): Fragment() {
    companion object {
        /**
         * Fallback sizes, used only when no listed size passes any of the size filters in
         * bindCameraUseCases.
         */
        private val DEFAULT_PREVIEW_SIZE = Resolution(960, 720)
        private val DEFAULT_CAPTURE_SIZE = Resolution(4000, 3000)
    }

    internal lateinit var previewView: PreviewView
    private lateinit var displayMetrics: DisplayMetrics
    private lateinit var preview: Preview
    internal lateinit var imageCapture: ImageCapture
    private lateinit var imageAnalysis: ImageAnalysis
    /**
     * One thread shared by every FrameAnalyzer call, so frames are analysed one at a time and in
     * order.
     */
    internal lateinit var cameraExecutor: ExecutorService
    private lateinit var renderScript: RenderScript

    /** False until the use cases are built: without a bound camera there is nothing to take a picture with. */
    internal val captureReady get() = ::imageCapture.isInitialized

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.camerax_connection_fragment_tracking, container, false)
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()

        previewView = view.findViewById(R.id.preview_view)
        // Deferred until the view is attached and laid out, because before then display can be
        // null and the layout params are not yet in use.
        previewView.post {
            setupPreviewLayout()
        }
    }

    override fun onDestroyView() {
        // Stops the analyzer thread and destroys its RenderScript context with the view; both are
        // made again when the view is.
        cameraExecutor.shutdown()
        if (::renderScript.isInitialized) renderScript.destroy()
        super.onDestroyView()
    }

    private fun setupPreviewLayout(){
        val displayMetrics = DisplayMetrics()
        // If display is still null, the metrics stay at zero and the preview gets zero width and
        // height.
        previewView.display?.getRealMetrics(displayMetrics)
        this.displayMetrics = displayMetrics

        val params = previewView.layoutParams
        val width = displayMetrics.widthPixels
        // Preview area is sized to a 4:3 portrait frame across the full screen width
        val height = round(width * (4f / 3f)).toInt()
        params.width = width
        params.height = height

        previewView.layoutParams = params
        // FILL_START fills the frame and keeps the top-left of the image, cropping any overflow on
        // the right or bottom.
        previewView.scaleType = PreviewView.ScaleType.FILL_START

        val viewFinderObserver = ViewFinderLayoutListener(previewView, this)
        previewView.viewTreeObserver.addOnGlobalLayoutListener(viewFinderObserver)

        startCamera()
    }

    @OptIn(androidx.camera.camera2.interop.ExperimentalCamera2Interop::class)
    private fun startCamera() {
        // Skips starting the camera if the fragment has already been detached by the time the
        // posted layout runs.
        if(context != null) {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

            cameraProviderFuture.addListener({
                // No camera to be had (none on the device, or CameraX failing to start) is logged like
                // a failed bind, and leaves the screen standing without a preview.
                try {
                    bindCameraUseCases(cameraProviderFuture)
                } catch (error: Exception) {
                    Brisatra.logger?.log(error)
                }
            }, ContextCompat.getMainExecutor(requireContext()))
        }
    }

    @OptIn(androidx.camera.camera2.interop.ExperimentalCamera2Interop::class)
    private fun getSupportedResolutions(cameraId: String): List<Resolution> {
        val cManager = context?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        val characteristics = cManager?.getCameraCharacteristics(cameraId)
        val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val sizes = map?.getOutputSizes(ImageFormat.YUV_420_888)
        return (sizes?.map { x -> Resolution(x.width, x.height) }?.toSet() ?: setOf())
            .subtract(BrisatraData.excludeResolutions().map { x -> Resolution(x.width, x.height)}.toSet()
            ).toList()
    }

    @OptIn(androidx.camera.camera2.interop.ExperimentalCamera2Interop::class)
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // Smallest preview height accepted by all three preview-size filters below.
        val minPreviewHeight = 720

        val camSelect = CameraSelector.DEFAULT_BACK_CAMERA
        val cameraProvider = cameraProviderFuture.get()

        // Bound with no use cases only to read the camera's id and sensor rotation; unbindAll
        // further down clears it before the real binding.
        val camera = cameraProvider.bindToLifecycle(this, camSelect)
        val camera2Info = Camera2CameraInfo.from(camera.cameraInfo)

        val cameraId = camera2Info.cameraId

        val sensorRotation = camera.cameraInfo.sensorRotationDegrees
        val rotation = when (sensorRotation) {
            90 -> Surface.ROTATION_90
            180 -> Surface.ROTATION_180
            270 -> Surface.ROTATION_270
            else -> Surface.ROTATION_0
        }
        // Surface.ROTATION_90 and ROTATION_270 are the odd constants (1 and 3), so a sensor turned
        // 90 or 270 degrees gives true, and width and height are swapped in dimsPreview and
        // dimsCapture.
        val isRotated = rotation % 2 != 0
        // Every use case gets ROTATION_0 whatever the sensor rotation found above.
        val rotationToUse = Surface.ROTATION_0

        val sizeList = getSupportedResolutions(cameraId)

        // Takes the lowest size at least 720 high, trying aspectRatio 4/3 first, then 16/9, then
        // any ratio. Example: if 1280x720 and 1920x1080 are the only sizes 720 or higher and both
        // are 16/9, 1280x720 wins.
        val previewSize = sizeList
            .filter { size -> size.height >= minPreviewHeight && size.aspectRatio == 4f / 3f }
            .minByOrNull { size -> size.height }
            ?:sizeList
            .filter { size -> size.height >= minPreviewHeight && size.aspectRatio == 16f / 9f }
            .minByOrNull { size -> size.height }
            ?: sizeList
            .filter { size -> size.height >= minPreviewHeight }
            .minByOrNull { size -> size.height }
            ?: DEFAULT_PREVIEW_SIZE

        val activityManager =
            context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val maxMemory =
            if (activityManager == null)
                0L
            else {
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                // totalMem is in bytes, so this is MiB; an eighth of it is compared below.
                // Example: 4096 MiB of RAM gives 512. With no ActivityManager the value is 0,
                // which falls below any positive minMemoryLargeImage.
                val totalMemory = memoryInfo.totalMem / (1024 * 1024)
                totalMemory / 8
            }

        // Devices with little memory are limited to smaller capture sizes
        val heightLimit = if (maxMemory < BrisatraData.App.minMemoryLargeImage) 960 else Int.MAX_VALUE

        // Picks the largest-area size below heightLimit whose aspectRatio exactly matches the
        // preview's. If none matches, it accepts a ratio within 0.1 of the preview's, then falls
        // back to DEFAULT_CAPTURE_SIZE.
        val captureSize = sizeList
            .filter { size -> size.height < heightLimit && size.aspectRatio == previewSize.aspectRatio }
            .maxByOrNull { size -> size.width * size.height }
            ?:sizeList
                .filter { size -> size.height < heightLimit && previewSize.aspectRatio in (size.aspectRatio - 0.1f)..(size.aspectRatio + 0.1f) }
                .maxByOrNull { size -> size.width * size.height }
            ?: DEFAULT_CAPTURE_SIZE

        val manager = context?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        val characteristics = manager?.getCameraCharacteristics(cameraId)

        val hardwareLevel =
            characteristics?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)

        val dimsPreview = if (isRotated) Size(
            previewSize.height,
            previewSize.width
        ) else Size(
            previewSize.width,
            previewSize.height
        )

        preview = Preview.Builder()
            .setTargetResolution(dimsPreview)
            .setTargetRotation(rotationToUse)
            .build()

        val dimsCapture = if (isRotated) Size(
            captureSize.height,
            captureSize.width
        ) else Size(
            captureSize.width,
            captureSize.height
        )

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetResolution(dimsCapture)
            .setTargetRotation(rotationToUse)
            .build()

        // Analysis frames ask for the same resolution as the preview.
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetRotation(rotationToUse)
            .setTargetResolution(dimsPreview)
            .build()
        renderScript = RenderScript.create(context)
        // Analyzer runs on cameraExecutor, not the main thread; onDestroyView shuts that executor
        // down.
        imageAnalysis.setAnalyzer(cameraExecutor, FrameAnalyzer(renderScript))


        // Clears every earlier binding, including the probe binding above, so the three use cases
        // below are bound as one set.
        cameraProvider.unbindAll()

        try {
            cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageCapture,
                imageAnalysis
            )
            // Set only after binding succeeds; if bindToLifecycle throws, the preview view gets no
            // surface and stays empty.
            preview.setSurfaceProvider(previewView.surfaceProvider)

        } catch (error: Exception) {
            Brisatra.logger?.log(error)
        }
    }
}
