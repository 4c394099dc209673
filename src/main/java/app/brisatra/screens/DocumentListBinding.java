/*
 * Groups a list screen's views for view binding: a root FrameLayout, a positive button, a
 * RecyclerView and an ImageView; getRoot returns the root.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class DocumentListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final BrisatraPositiveButton positiveButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView imageView;

  public DocumentListBinding(
      @NonNull FrameLayout rootView,
      @NonNull BrisatraPositiveButton positiveButton,
      @NonNull RecyclerView recyclerView,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.recyclerView = recyclerView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
