/*
 * Enables cropping on the parent fragment's image container and shows a crop hint. After three
 * seconds it starts the container's animation, unless a back release or onPause cancels it first.
 * The finish button submits the captured image and then runs the view model's action. The handler
 * is shared by the scheduling and cancel paths. Once it is set to null it stays null for this
 * fragment instance, so later scheduleAutoCrop calls post nothing.
 */
package app.brisatra.screens

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.flow.views.flowC.AbstractCChildFragment

class CropFragment : AbstractCChildFragment() {

    /**
     * Set to null by the back key or onPause. Every use is null-safe, so nothing runs after that.
     */
    private var handler: Handler? = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ConfirmButtonBinding.inflate(inflater, container, false)
            .also {
                binding = it
            }
            .root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(
            this, ViewModelFactories.getViewModelFactory()
        )[SingleActionViewModel::class.java]

        // This must come before updateSubtitle, which reads croppingEnabled to decide whether the
        // hint banner is shown.
        parentCFragment.binding?.imageContainer?.apply{
            croppingEnabled = true
            setBorderPainter(255)
            invalidate()
        }
        disableToolbar()
        setupClickListeners()
        updateSubtitle()
        scheduleAutoCrop()
        colorBorders()
        setupKeyListener()
    }

    // C1 is left through its finish button: the action bar's up arrow is hidden.
    private fun disableToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    fun setupClickListeners() {
        binding?.positiveButton?.setOnClickListener {
            onFinishClicked(it)
        }
    }

    /**
     * The image is submitted first. If onAction is null, only the submission happens.
     */
    private fun onFinishClicked(view: View) {
        submitCapturedImage()
        viewModel.onAction?.invoke()
    }

    // Shows the crop hint only while cropping is enabled
    private fun updateSubtitle() {
        val parent = parentCFragment
        val hint = context?.getString(R.string.SCREEN_C_HINT_SCAN_RESULT_CROP)
        if (parent.binding?.imageContainer?.croppingEnabled == true) {
            parent.binding?.errorBanner?.showBanner(hint)
        } else {
            parent.binding?.errorBanner?.hideBanner()
        }
    }

    private fun colorBorders() {
        parentCFragment.binding?.imageContainer?.setBorderPainter(255)
    }

    fun setupKeyListener() {
        view?.setOnKeyListener { _, keyCode, event ->
            when {
                // Only key releases are handled. Presses return false, so other handlers still
                // receive them.
                event.action != KeyEvent.ACTION_UP -> false
                keyCode == KeyEvent.KEYCODE_BACK -> {
                    // The pending auto-crop is cancelled and any running animation is stopped, as
                    // in onPause. Returning true marks the event handled.
                    handler?.removeCallbacksAndMessages(null)
                    handler = null
                    parentCFragment.binding?.imageContainer?.stopAnimation()

                    true
                }
                else -> false
            }
        }
    }

    // Starts auto-cropping after a delay of three seconds
    fun scheduleAutoCrop() {
        // 3000 ms is three seconds after onViewCreated.
        handler?.postDelayed({ autoCrop() }, 3000L)
    }

    private fun autoCrop() {
        parentCFragment.binding?.imageContainer?.startAnimation()
    }

    override fun onPause() {
        // Cancels the delayed crop so it cannot start the animation while the fragment is paused.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        parentCFragment.binding?.imageContainer?.stopAnimation()

        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so it is not kept past the view's lifetime.
        binding = null
    }

    internal lateinit var viewModel: SingleActionViewModel
    private var binding: ConfirmButtonBinding? = null

}
