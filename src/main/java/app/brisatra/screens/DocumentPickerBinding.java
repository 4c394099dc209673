/*
 * Pairs a root LinearLayout with a document picker list for view binding; getRoot returns the
 * LinearLayout, and both fields are fixed at construction.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.documentPicker.DocumentPickerRecyclerView;

public final class DocumentPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final DocumentPickerRecyclerView recyclerView;

  /**
   * The root comes first, then the list, matching the field order.
   */
  public DocumentPickerBinding(
      @NonNull LinearLayout rootView, @NonNull DocumentPickerRecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
