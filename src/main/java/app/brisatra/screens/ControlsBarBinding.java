package app.brisatra.screens;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.drawableImage.DrawableImageView;

/**
 * View binding for the horizontal controls bar: a preview image plus hide, retake and two rotate
 * buttons.
 */
public final class ControlsBarBinding implements ViewBinding {
    @NonNull
    public final ImageButton previewHideButton;

    @NonNull
    public final DrawableImageView previewView;

    @NonNull
    public final ImageButton retakeButton;

    @NonNull
    public final ImageButton rotateButton;

    @NonNull
    public final ImageButton rotateRightButton;

    @NonNull
    public final LinearLayout root;

    /**
     * Root is the LinearLayout row; arguments run root, hide button, preview, retake, rotate,
     * rotate-right, and three share ImageButton, so a swap still compiles.
     */
    public ControlsBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton previewHideButton,
                              @NonNull DrawableImageView previewView, @NonNull ImageButton retakeButton,
                              @NonNull ImageButton rotateButton, @NonNull ImageButton rotateRightButton) {
        this.root = rootView;
        this.previewHideButton = previewHideButton;
        this.previewView = previewView;
        this.retakeButton = retakeButton;
        this.rotateButton = rotateButton;
        this.rotateRightButton = rotateRightButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
