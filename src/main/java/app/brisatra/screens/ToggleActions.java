/*
 * Holds toggle, clear and state-change callbacks as a ToggleActionBase and releases the first two
 * when the view model is cleared.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class ToggleActions extends ToggleActionBase {
    @Nullable
    public Function0<Unit> onClear;
    @Nullable
    public Function1<? super Boolean, Unit> onToggle;
    @Nullable
    public final Function1<? super Boolean, Unit> onStateChange;

    public ToggleActions(@Nullable Function1<? super Boolean, Unit> onToggle, @Nullable Function0<Unit> onClear, @Nullable Function1<? super Boolean, Unit> onStateChange) {
        this.onToggle = onToggle;
        this.onClear = onClear;
        this.onStateChange = onStateChange;
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // onStateChange is final and stays set; only the two mutable callbacks are nulled, so any
        // later call through them must check for null.
        onToggle = null;
        onClear = null;
    }
}
