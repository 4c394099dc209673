/*
 * Holds cleanup and reset callbacks as a ClearableViewModel and drops the cleanup callback once
 * the view model is cleared.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class ReusableActions extends ClearableViewModel {
    @Nullable
    public Function0<Unit> onCleanup;
    @Nullable
    public final Function0<Unit> onReset;

    public ReusableActions(@Nullable Function0<Unit> onCleanup, @Nullable Function0<Unit> onReset) {
        this.onCleanup = onCleanup;
        this.onReset = onReset;
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // Releasing the callback lets the lambda and what it captures be collected; onReset is
        // final and stays set.
        onCleanup = null;
    }
}
