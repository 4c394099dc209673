/*
 * Pairs a root ConstraintLayout with one positive button for view binding; getRoot returns the
 * ConstraintLayout.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class PositiveButtonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BrisatraPositiveButton button;

  /**
   * The root comes first, then the button, the same order as NegativeButtonBinding, whose root is
   * a FrameLayout instead.
   */
  public PositiveButtonBinding(
      @NonNull ConstraintLayout rootView, @NonNull BrisatraPositiveButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
