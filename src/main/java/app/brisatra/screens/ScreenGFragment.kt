/*
 * Builds its view binding by hand. onCreateView inflates the layout, checks that the child
 * container and image view exist, and keeps the root and image in an IconBinding. onViewCreated
 * then sets the activity title and copies the pending bitmap into the image. onDestroyView drops
 * the binding so it does not outlive the view.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewbinding.ViewBindings

import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.BrisatraParentFragment

/**
 * Hosts child screens in R.id.fragmentGContainer and shows the bitmap held in
 * BrisatraData.PendingImages above them.
 */
class ScreenGFragment: BrisatraParentFragment() {

    /**
     * The parent class reads this id as containerId, and onCreateView fails early if the layout
     * lacks that view.
     */
    override val containerId: Int get() = R.id.fragmentGContainer

    private  var binding: IconBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootview = inflater.inflate(R.layout.fragment_base_g,container,false)
        // The container is only checked, not stored. A missing view throws NullPointerException
        // naming the resource, so a layout mismatch surfaces as soon as the layout is inflated.
        ViewBindings.findChildViewById<FrameLayout>(rootview, R.id.fragmentGContainer)?: run {throw NullPointerException("Missing required view with ID: ".plus(
            rootview.resources.getResourceName(R.id.fragmentGContainer)))}
        val iconView = ViewBindings.findChildViewById<ImageView>(rootview, R.id.imageView)?: run {throw NullPointerException("Missing required view with ID: ".plus(
            rootview.resources.getResourceName(R.id.imageView)))}
        // The cast requires the layout root to be a LinearLayout and throws ClassCastException
        // otherwise.
        val layout = rootview as LinearLayout
        binding = IconBinding(layout, iconView)
        return layout

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = context?.getString(R.string.SCREEN_F_G_NAV_TITLE)

        val imageBitMap: Bitmap? = BrisatraData.PendingImages.bitmap
        // If either the binding or the pending bitmap is null, the image view keeps whatever the
        // layout gave it.
        binding?.icon?.let{ iconView->
            imageBitMap?.let { md ->
               iconView.setImageBitmap(md)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }



}
