/*
 * Carries two optional no-argument callbacks on a BaseEvent subclass; both are final, set once by
 * the constructor, and either may be null.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class CallbackPairEvent extends BaseEvent {

  public CallbackPairEvent(@Nullable Function0<Unit> first, @Nullable Function0<Unit> second) {
    this.firstCallback = first;
    this.secondCallback = second;
  }

  @Nullable public final Function0<Unit> firstCallback;
  @Nullable public final Function0<Unit> secondCallback;
}
