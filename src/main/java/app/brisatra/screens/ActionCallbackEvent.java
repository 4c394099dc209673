/*
 * Wraps one optional no-argument callback in a DismissibleViewModel subclass; the field is set
 * once and never reassigned.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class ActionCallbackEvent extends DismissibleViewModel {
  public final @Nullable Function0<Unit> callback;

  public ActionCallbackEvent(@Nullable Function0<Unit> callback) {
    this.callback = callback;
  }
}
