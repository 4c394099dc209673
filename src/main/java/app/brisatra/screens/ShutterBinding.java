/*
 * Pairs a root ConstraintLayout with a camera shutter button for view binding; getRoot returns the
 * root.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton;

public final class ShutterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BrisatraCameraShutterButton shutterButton;

  /**
   * Unlike CameraBinding, which takes its text view first, this constructor takes the root first
   * and has no hint text.
   */
  public ShutterBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull BrisatraCameraShutterButton shutterButton) {
    this.rootView = rootView;
    this.shutterButton = shutterButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
