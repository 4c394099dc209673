/*
 * Stores two optional no-argument callbacks on a PrimaryActionViewModel subclass. Nothing here
 * invokes them, and either may be null, so callers must check before calling.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class CallbackPair extends PrimaryActionViewModel {
    @Nullable
    public final Function0<Unit> firstCallback;

    @Nullable
    public final Function0<Unit> secondCallback;

    public CallbackPair(@Nullable Function0<Unit> first, @Nullable Function0<Unit> second) {
        this.firstCallback = first;
        this.secondCallback = second;
    }
}
