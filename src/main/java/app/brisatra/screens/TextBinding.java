/*
 * Pairs a root ConstraintLayout with one TextView for view binding.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class TextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView text;

  /**
   * The TextView comes before the root, opposite to the field order, as in CameraBinding.
   */
  public TextBinding(@NonNull TextView text, @NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
