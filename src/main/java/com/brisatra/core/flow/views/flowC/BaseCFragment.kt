/*
 * Hosts the crop screen: it inflates a FrameLayout root, checks that four child views exist and
 * wraps them in an ImageCropBinding that every other method reads through null-safe calls. After
 * creation it sets the title and ties the error banner to the image container's convex state.
 * setTextBoxHeight resizes the top region once layout has run. The binding is dropped in
 * onDestroyView, so a later call or an already posted task finds null and does nothing.
 */
package com.brisatra.core.flow.views.flowC

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.flow.views.BrisatraParentFragment
import com.brisatra.core.flow.views.uiComponents.errorBanner.ErrorBanner
import com.brisatra.core.flow.views.uiComponents.imageCropper.CropImageView
import app.brisatra.screens.FunctionObserver
import app.brisatra.screens.ImageCropBinding
import app.brisatra.screens.ResourceUtils

class BaseCFragment : BrisatraParentFragment() {
    internal var binding: ImageCropBinding? = null

    /**
     * Points at the FrameLayout that onCreateView also requires to exist.
     */
    override val containerId: Int
        get() = R.id.fragmentCContainer

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_base_c, container, false)
        // The layout's root must be a FrameLayout; otherwise this cast throws before any child is
        // checked.
        val root = view as FrameLayout
        // Id of the view looked up last, reported when that view is missing.
        var missingId = R.id.c_top
        if (ViewBindings.findChildViewById<LinearLayout>(view, missingId) != null) {
            missingId = R.id.crop_error_banner
            val errorBanner = ViewBindings.findChildViewById<ErrorBanner>(view, missingId)
            if (errorBanner != null) {
                missingId = R.id.crop_image_view
                val cropImageView = ViewBindings.findChildViewById<CropImageView>(view, missingId)
                if (cropImageView != null) {
                    missingId = R.id.fragmentCContainer
                    val containerLayout = ViewBindings.findChildViewById<FrameLayout>(view, missingId)
                    if (containerLayout != null) {
                        binding = ImageCropBinding(root, root, errorBanner, cropImageView, containerLayout)
                        return root
                    }
                }
            }
        }
        // Reached when a lookup returned null; missingId still holds that view's id, so if
        // crop_image_view is absent the message names it rather than the views found before it.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defines all the title from the string resources.
        activity?.setTitle(context?.getString(R.string.SCREEN_C_NAV_TITLE))

        // True hides the banner; false shows the crop hint only while cropping is enabled and
        // hides the banner otherwise.
        binding?.imageContainer?.convex?.observe(this, FunctionObserver {
            if (it == true) {
                binding?.errorBanner?.hideBanner()
            } else {
                // Error.
                val errorMessage =
                    context?.getString(R.string.SCREEN_C_HINT_SCAN_RESULT_CROP)
                if (binding?.imageContainer?.croppingEnabled == true) {
                    binding?.errorBanner?.showBanner(errorMessage)
                } else {
                    binding?.errorBanner?.hideBanner()
                }
            }
        })
    }

    fun setTextBoxHeight(toolbarHeight: Int) {
        // Posting defers the work until after layout, when contentContainer's measuredHeight is
        // set; e.g. 1200 measured minus a 200 toolbar gives 1000 for the top region.
        binding?.topRegion?.post {
            binding?.contentContainer?.let {
                val topHeight = it.measuredHeight - toolbarHeight
                val minHeightOfTextBox = ResourceUtils.getDimension(requireContext(), R.dimen.bottom_text_overlay_height)
                // Leaves the top region unchanged when the remaining height is below the minimum
                // text box height.
                if(topHeight < minHeightOfTextBox) return@post
                binding?.topRegion?.layoutParams = binding?.topRegion?.layoutParams?.apply {
                    this.height = topHeight
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
