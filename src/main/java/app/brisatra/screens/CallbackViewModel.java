/*
 * Keeps two optional callbacks on a ScreenViewModel and drops both when the ViewModel is cleared.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class CallbackViewModel extends ScreenViewModel {
  @Nullable public Function0<Unit> firstCallback;
  @Nullable public Function0<Unit> secondCallback;

  public CallbackViewModel(@Nullable Function0<Unit> first, @Nullable Function0<Unit> second) {
    this.firstCallback = first;
    this.secondCallback = second;
  }

  @Override
  public final void onCleared() {
    super.onCleared();
    // Nulling both fields releases whatever the callbacks capture, so any code reading them after
    // clearing must expect null.
    this.firstCallback = null;
    this.secondCallback = null;
  }
}
