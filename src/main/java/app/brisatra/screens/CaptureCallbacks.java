/*
 * Callbacks a capture screen exposes: registering an animation listener, showing front and back
 * preview bitmaps, and signalling that capture finished.
 */
package app.brisatra.screens;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

public interface CaptureCallbacks {
  void addAnimationListener(@NotNull AnimatorListenerAdapter adapter);
  void showFrontPreview(@NotNull Bitmap bitmap);
  void showBackPreview(@NotNull Bitmap bitmap);
  void onCaptureComplete();
}
