/*
 * Lets a caller register a retry callback and read the document configuration, which may be null.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentCaptureHandler {
  void setOnRetry(@NotNull Function0<Unit> retryCallback);

  @Nullable Document getConfig();
}
