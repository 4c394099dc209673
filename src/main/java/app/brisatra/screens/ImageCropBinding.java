/*
 * Groups a crop screen's cropping view and error banner with the frame layouts around them under
 * one FrameLayout root, which getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.errorBanner.ErrorBanner;
import com.brisatra.core.flow.views.uiComponents.imageCropper.CropImageView;

public final class ImageCropBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout contentContainer;

    @NonNull
    public final ErrorBanner errorBanner;

    @NonNull
    public final CropImageView imageContainer;

    @NonNull
    public final FrameLayout topRegion;

    /**
     * Argument order is root, content container, banner, crop view, top region; the root and both
     * other frames share the FrameLayout type, so swapping any of them still compiles.
     */
    public ImageCropBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
                            @NonNull ErrorBanner errorBanner, @NonNull CropImageView imageContainer,
                            @NonNull FrameLayout topRegion) {
        this.root = rootView;
        this.contentContainer = contentContainer;
        this.errorBanner = errorBanner;
        this.imageContainer = imageContainer;
        this.topRegion = topRegion;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
