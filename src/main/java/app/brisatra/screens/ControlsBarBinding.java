package app.brisatra.screens;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.drawableImage.DrawableImageView;

/**
 * View binding for the drawing screen: the drawable image plus the erase, navigation, paint and
 * undo tool buttons.
 */
public final class ControlsBarBinding implements ViewBinding {
    @NonNull
    public final ImageButton eraseButton;

    @NonNull
    public final DrawableImageView previewView;

    @NonNull
    public final ImageButton navigationButton;

    @NonNull
    public final ImageButton paintButton;

    @NonNull
    public final ImageButton undoButton;

    @NonNull
    public final LinearLayout root;

    /**
     * Root is the screen's LinearLayout; arguments run root, erase, drawable image, navigation, paint,
     * undo, and four share ImageButton, so a swap still compiles.
     */
    public ControlsBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton eraseButton,
                              @NonNull DrawableImageView previewView, @NonNull ImageButton navigationButton,
                              @NonNull ImageButton paintButton, @NonNull ImageButton undoButton) {
        this.root = rootView;
        this.eraseButton = eraseButton;
        this.previewView = previewView;
        this.navigationButton = navigationButton;
        this.paintButton = paintButton;
        this.undoButton = undoButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
