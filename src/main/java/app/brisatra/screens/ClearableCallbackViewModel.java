/*
 * Keeps one optional callback on a BaseViewModel and sets it to null in onCleared, so it must be
 * treated as possibly null afterwards.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class ClearableCallbackViewModel extends BaseViewModel {
  @Nullable public Function0<Unit> clearCallback;

  public ClearableCallbackViewModel(@Nullable Function0<Unit> clear) {
    this.clearCallback = clear;
  }

  @Override
  public final void onCleared() {
    super.onCleared();
    this.clearCallback = null;
  }
}
