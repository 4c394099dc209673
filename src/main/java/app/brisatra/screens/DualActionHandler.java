/*
 * Adapts two optional Kotlin callbacks to the positive and negative hooks of ActionViewModel. Both
 * fields are final, so the callbacks are fixed at construction. Both action methods are final, so
 * subclasses cannot replace this dispatch. Each call invokes the callback with no arguments and
 * discards its Unit result.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public class DualActionHandler extends ActionViewModel {
    @Nullable
    public final Function0<Unit> onPositiveActionRequested;

    @Nullable
    public final Function0<Unit> onNegativeActionRequested;

    /**
     * onPositiveActionRequested runs from onPositiveAction and onNegativeActionRequested runs from
     * onNegativeAction; a null callback is skipped.
     */
    public DualActionHandler(@Nullable Function0<Unit> onPositiveActionRequested, @Nullable Function0<Unit> onNegativeActionRequested) {
        this.onPositiveActionRequested = onPositiveActionRequested;
        this.onNegativeActionRequested = onNegativeActionRequested;
    }

    @Override
    public final void onPositiveAction() {
        if (this.onPositiveActionRequested != null) {
            this.onPositiveActionRequested.invoke();
        }
    }

    @Override
    public final void onNegativeAction() {
        if (this.onNegativeActionRequested != null) {
            this.onNegativeActionRequested.invoke();
        }
    }
}
