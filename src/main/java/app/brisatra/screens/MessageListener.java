/*
 * Receiver for showing a possibly null message and for dismissing it.
 */
package app.brisatra.screens;

import org.jetbrains.annotations.Nullable;

public interface MessageListener {
  void showMessage(@Nullable String message);
  void dismiss();
}
