package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

/**
 * Binding for a FrameLayout holding a preview ImageView with a secondary BrisatraButton and a
 * primary BrisatraPositiveButton; getRoot returns the FrameLayout, and all fields are non-null.
 */
public final class PreviewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final BrisatraButton secondaryButton;

    @NonNull
    public final BrisatraPositiveButton primaryButton;

    @NonNull
    public final ImageView previewImage;

    public PreviewBinding(@NonNull FrameLayout rootLayout, @NonNull BrisatraButton secondaryButton, @NonNull BrisatraPositiveButton primaryButton, @NonNull ImageView previewImage) {
        this.rootLayout = rootLayout;
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
        this.previewImage = previewImage;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }
}
