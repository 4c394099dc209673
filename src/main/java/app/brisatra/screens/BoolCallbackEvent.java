/*
 * Holds one optional callback that takes a Boolean, fixed at construction; the wildcard lets a
 * callback accepting any supertype of Boolean be passed.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class BoolCallbackEvent extends DismissibleViewModel {
  public final @Nullable Function1<? super Boolean, Unit> callback;

  public BoolCallbackEvent(@Nullable Function1<? super Boolean, Unit> callback) {
    this.callback = callback;
  }
}
