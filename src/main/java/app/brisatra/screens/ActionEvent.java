/*
 * Holds one optional no-argument callback, fixed at construction, on a DismissibleViewModel
 * subclass, the same shape as ActionCallbackEvent.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class ActionEvent extends DismissibleViewModel {

  public ActionEvent(@Nullable Function0<Unit> callback) {
    this.callback = callback;
  }

  @Nullable public final Function0<Unit> callback;
}
