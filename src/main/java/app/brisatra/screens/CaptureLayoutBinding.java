package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CaptureLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout frontFrame;

  @NonNull
  public final ImageView frontImage;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final FrameLayout backFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Arguments bind by position and several share a type, so swapping two FrameLayouts or
   * ImageViews compiles silently; note that backImage comes before backFrame.
   */
  public CaptureLayoutBinding(
      @NonNull FrameLayout rootView,
      @NonNull FrameLayout frontFrame,
      @NonNull ImageView frontImage,
      @NonNull ImageView backImage,
      @NonNull FrameLayout backFrame,
      @NonNull FrameLayout overlayFrame) {
    this.rootView = rootView;
    this.frontFrame = frontFrame;
    this.frontImage = frontImage;
    this.backImage = backImage;
    this.backFrame = backFrame;
    this.overlayFrame = overlayFrame;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
