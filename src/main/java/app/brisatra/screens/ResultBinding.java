/*
 * Groups a result screen's views for view binding: a root FrameLayout, a nested button panel
 * binding, a message TextView and a negative outline button.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;

public final class ResultBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * A whole nested binding, so its views are reached through it rather than through fields here;
   * negativeButton is a separate view held directly.
   */
  @NonNull
  public final ButtonPanelBinding buttonPanel;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final BrisatraNegativeOutlineButton negativeButton;

  public ResultBinding(
      @NonNull FrameLayout rootView,
      @NonNull ButtonPanelBinding buttonPanel,
      @NonNull TextView messageText,
      @NonNull BrisatraNegativeOutlineButton negativeButton) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.messageText = messageText;
    this.negativeButton = negativeButton;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
