package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResultListener2 {
  void onSubmit(@NotNull String data);
  /**
   * voiceText may be null, unlike the data given to onSubmit.
   */
  void onSelect(@Nullable String voiceText);
  void onCancel();
}
