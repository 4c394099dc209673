/*
 * Holds an instruction screen with a title, body text, a video and positive and negative buttons
 * under a FrameLayout root, which getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class VideoInstructionBinding implements ViewBinding {
    @NonNull
    public final BrisatraNegativeOutlineButton buttonNegative;

    @NonNull
    public final BrisatraPositiveButton buttonPositive;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final VideoView mediaVideo;

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final TextView titleText;

    /**
     * Argument order is root, content text, title text, negative button, positive button, video;
     * the two texts are both TextView, so swapping content and title still compiles. The views are
     * stored as given, with no lookup or check.
     */
    public VideoInstructionBinding(@NonNull FrameLayout rootView, @NonNull TextView contentText,
                                   @NonNull TextView titleText, @NonNull BrisatraNegativeOutlineButton buttonNegative,
                                   @NonNull BrisatraPositiveButton buttonPositive, @NonNull VideoView mediaVideo) {
        this.root = rootView;
        this.contentText = contentText;
        this.titleText = titleText;
        this.buttonNegative = buttonNegative;
        this.buttonPositive = buttonPositive;
        this.mediaVideo = mediaVideo;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
