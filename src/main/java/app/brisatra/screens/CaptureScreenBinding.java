/*
 * Bundles the views of the capture screen for view binding: detection and document overlays, a
 * background fade, an error banner, title and subtitle text, a bottom bar, an image, and two
 * nested bindings for the card-flip layout and the progress message. The nested bindings are held
 * whole, so their views are reached through them, as ProgressUpdater does with progressMessage.
 * getRoot returns the top FrameLayout.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.detection.drawables.DetectionOverlay;
import com.brisatra.core.flow.views.uiComponents.errorBanner.ErrorBanner;
import com.brisatra.core.flow.views.uiComponents.misc.BackgroundFade;
import com.brisatra.core.flow.views.uiComponents.misc.DocumentOverlay;

public final class CaptureScreenBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BackgroundFade backgroundFade;

  /**
   * A nested binding whose own getRoot is the card-flip FrameLayout, a different view from this
   * binding's root.
   */
  @NonNull
  public final CaptureLayoutBinding captureLayout;

  /**
   * ProgressUpdater reads progressIndicator through this field to set the progress bar.
   */
  @NonNull
  public final ProgressMessageBinding progressMessage;

  @NonNull
  public final DetectionOverlay detectionOverlay;

  @NonNull
  public final DocumentOverlay documentOverlay;

  @NonNull
  public final ErrorBanner errorBanner;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView imageView;

  /**
   * All eleven arguments bind by position; titleText and subtitleText are both TextView, so
   * passing them in the wrong order compiles and shows each text in the other's place.
   */
  public CaptureScreenBinding(
      @NonNull FrameLayout rootView,
      @NonNull BackgroundFade backgroundFade,
      @NonNull CaptureLayoutBinding captureLayout,
      @NonNull ProgressMessageBinding progressMessage,
      @NonNull DetectionOverlay detectionOverlay,
      @NonNull DocumentOverlay documentOverlay,
      @NonNull ErrorBanner errorBanner,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull LinearLayout bottomBar,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.backgroundFade = backgroundFade;
    this.captureLayout = captureLayout;
    this.progressMessage = progressMessage;
    this.detectionOverlay = detectionOverlay;
    this.documentOverlay = documentOverlay;
    this.errorBanner = errorBanner;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bottomBar = bottomBar;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
