/*
 * Pairs a root FrameLayout with one negative outline button for view binding, with getRoot
 * returning the FrameLayout.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;

public final class NegativeButtonBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BrisatraNegativeOutlineButton button;

  public NegativeButtonBinding(
      @NonNull FrameLayout rootView, @NonNull BrisatraNegativeOutlineButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
