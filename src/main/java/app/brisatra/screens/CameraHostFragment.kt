/*
 * Hosts a camera preview child fragment inside camera_container and relays its capture results to
 * resultListener. One CameraFragment, built with captureCallback, is created once and reused
 * whenever onStart or a granted permission request attaches it again. The host passes its own
 * resume and pause on to that child. OpenCV is loaded in onCreate, and a RenderScript context
 * lives from onActivityCreated until onDestroyView.
 */
package app.brisatra.screens

import android.content.pm.PackageManager
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.fragment.app.Fragment
import com.brisatra.core.R
import org.opencv.android.OpenCVLoader

class CameraHostFragment : Fragment() {

    var previewFragment: CameraFragment? = null
    var resultListener: DocumentListener? = null
    private lateinit var renderScript: RenderScript

    /**
     * Each capture calls onRetake first, then passes the built CapturedImage to onResult. A failed
     * capture calls onFailure alone.
     */
    val captureCallback = object : ImageCapture.OnImageCapturedCallback() {
        override fun onCaptureSuccess(imageProxy: ImageProxy) {
            resultListener?.onRetake()

            // use closes the proxy once onResult returns or throws, so the proxy itself is open
            // only while onResult runs.
            imageProxy.use { proxy ->
                val capturedImage = CapturedImage(proxy, 100)
                
                resultListener?.onResult(capturedImage)
            }
        }

        override fun onError(exception: ImageCaptureException) {
            resultListener?.onFailure()
        }
    }

    override fun onResume() {
        super.onResume()
        previewFragment?.onResume()
    }

    override fun onPause() {
        // The child is paused before the host's own pause, the reverse of onResume, where the
        // child resumes after the host.
        previewFragment?.onPause()
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OpenCVLoader.initDebug()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.activity_camera, container, false)
            ?: throw NullPointerException("rootView")
        // The cast throws if the layout's root view is not a FrameLayout.
        return rootView as FrameLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This needs an attached context, and the matching destroy happens in onDestroyView.
        renderScript = RenderScript.create(context)
    }

    override fun onStart() {
        super.onStart()

        // Reusing the stored fragment keeps one preview instance across stop and start instead of
        // building a new one each time.
        val fragment = if (previewFragment == null) {
            CameraFragment(captureCallback)
        } else {
            previewFragment!!
        }

        childFragmentManager
            .beginTransaction()
            .replace(R.id.camera_container, fragment)
            .commit()
        previewFragment = fragment
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // Request code 1 attaches the preview only when the first two results are both
                // granted, and the attach repeats what onStart does.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    val fragment = if (previewFragment == null) {
                        CameraFragment(captureCallback)
                    } else {
                        previewFragment!!
                    }

                    childFragmentManager
                        .beginTransaction()
                        .replace(R.id.camera_container, fragment)
                        .commit()
                    previewFragment = fragment
                } else {
                    Log.e("CameraFragment", "No permissions granted to use camera.")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard skips destroy when onActivityCreated never ran, since reading an unset
        // lateinit property throws.
        if (::renderScript.isInitialized) renderScript.destroy()
    }
}
