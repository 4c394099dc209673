/*
 * Serves as a base for instruction screens that may play a looping video from a raw resource.
 * onViewCreated sets up the VideoView surface, and it builds the view model when a subclass has
 * set screenViewModelClass beforehand. setVideoResource needs the view to exist. It hides the
 * video for a null id, or otherwise loads the video and starts it. Once prepared, the player
 * loops, and onVideoInfo raises alpha to 1 when rendering starts. onPause drops alpha to 0 and
 * stops playback.
 */
package app.brisatra.screens

import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import androidx.annotation.RawRes
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.R
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import kotlin.reflect.KClass

abstract class InstructionVideoFragment() : BrisatraBaseFragment() {
    /**
     * Must be assigned before onViewCreated. If it is null, no view model is created and
     * screenViewModel stays null.
     */
    var screenViewModelClass: KClass<out ActionViewModel>? = null
    var screenViewModel: ActionViewModel? = null
    /**
     * Declared final, so every subclass shares ScanContainerFragment as its parent class.
     */
    final override val parentFragmentClass = ScanContainerFragment::class
    var bodyText: String? = null
    var actionText: String? = null
    var titleText: String? = null
    var instructionScreenId: InstructionScreenId? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val videoView = view.findViewById<VideoView>(R.id.video_view)
        videoView?.let {
            it.setZOrderOnTop(false)
            it.holder.setFormat(PixelFormat.TRANSPARENT)
        }
        screenViewModelClass?.let{
            screenViewModel = ViewModelProvider(this, ViewModelFactories.getViewModelFactory()).get(it.java)
        }
    }

    final override fun onPause() {
        view?.findViewById<VideoView>(R.id.video_view)?.let {
            // Alpha goes to 0, so the view stays hidden until the next rendering-start event
            // restores it in onVideoInfo.
            it.alpha = 0f
            it.stopPlayback()
        }
        super.onPause()
    }

    fun setVideoResource(@RawRes id: Int?) {
        // A null id hides the video view instead of loading anything.
        if (id == null) {
            view?.findViewById<VideoView>(R.id.video_view)?.let {
                it.visibility = View.GONE
            }
            return
        }
        // Builds an android.resource URI from the package name and the raw resource id.
        val uri: Uri = Uri.parse("android.resource://" + activity?.packageName + "/" + id)
        view?.findViewById<VideoView>(R.id.video_view)?.let {
            it.setVideoURI(uri)
            // The prepared listener is set before start, so looping and the info listener are
            // installed once the player is ready.
            it.setOnPreparedListener { mp -> setupVideoPlayer(it, mp) }
            it.visibility = View.VISIBLE
            it.start()
        }

    }

    private fun setupVideoPlayer(it: VideoView, mp: MediaPlayer?) {
        mp?.isLooping = true
        mp?.setOnInfoListener { mp2, what, extra -> onVideoInfo(
            it,
            mp2,
            what,
            extra
        )}
        mp?.seekTo(1)
    }

    // Shows the video once its first frame is rendered.
    private fun onVideoInfo(it: VideoView, mp: MediaPlayer?, what: Int, extra: Int): Boolean{
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            it.alpha = 1f
            return true
        }
        return false
    }
}
