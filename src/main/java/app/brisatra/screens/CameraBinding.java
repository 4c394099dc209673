/*
 * Groups the views of a camera screen, a root ConstraintLayout, a hint TextView and a shutter
 * button, for view binding, with getRoot returning the root.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton;

public final class CameraBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final BrisatraCameraShutterButton shutterButton;

  /**
   * The text view comes first and the root second, unlike the field order, so callers must pass
   * arguments in exactly this order.
   */
  public CameraBinding(
      @NonNull TextView hintText,
      @NonNull ConstraintLayout rootView,
      @NonNull BrisatraCameraShutterButton shutterButton) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.shutterButton = shutterButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
