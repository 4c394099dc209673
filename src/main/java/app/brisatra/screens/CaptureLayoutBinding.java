/*
 * Holds the views of a card-flip layout: a root FrameLayout, front and back card containers, a
 * flipper container and an image for each face. Every field is final and set only by the
 * constructor.
 */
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
  public final FrameLayout cardBack;

  @NonNull
  public final ImageView cardFlipBackImage;

  @NonNull
  public final ImageView cardFlipFrontImage;

  @NonNull
  public final FrameLayout cardFlipper;

  @NonNull
  public final FrameLayout cardFront;

  /**
   * Arguments bind by position and several share a type, so swapping two FrameLayouts or
   * ImageViews compiles silently; note that cardFlipFrontImage comes before cardFlipper.
   */
  public CaptureLayoutBinding(
      @NonNull FrameLayout rootView,
      @NonNull FrameLayout cardBack,
      @NonNull ImageView cardFlipBackImage,
      @NonNull ImageView cardFlipFrontImage,
      @NonNull FrameLayout cardFlipper,
      @NonNull FrameLayout cardFront) {
    this.rootView = rootView;
    this.cardBack = cardBack;
    this.cardFlipBackImage = cardFlipBackImage;
    this.cardFlipFrontImage = cardFlipFrontImage;
    this.cardFlipper = cardFlipper;
    this.cardFront = cardFront;
  }

  /**
   * Returns the root FrameLayout passed first to the constructor, not any of the card containers
   * or the flipper.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
