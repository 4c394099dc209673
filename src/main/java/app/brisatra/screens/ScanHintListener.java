package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScanHintListener {
  void showHint(@NotNull String hint);
  /**
   * subtitle may be null, unlike the hint given to showHint.
   */
  void showSubtitle(@Nullable String subtitle);
  void showProgressSpinner();
}
