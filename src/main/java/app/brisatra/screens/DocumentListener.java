package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener {
  /**
   * capture is declared non-null; onRetake carries no data.
   */
  void onResult(@NotNull CapturedImage capture);
  void onRetake();
}
