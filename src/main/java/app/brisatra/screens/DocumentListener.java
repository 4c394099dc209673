package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener {
  /**
   * capture is declared non-null; onRetake carries no data.
   */
  void onResult(@NotNull CapturedImage capture);
  void onRetake();
  /**
   * A still that could not be taken; neither onRetake nor onResult follows.
   */
  default void onFailure() {}
}
