/*
 * Carries one optional dismiss callback as a DismissibleViewModel; a null onDismiss leaves
 * dismissal with no action.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class DismissAction extends DismissibleViewModel {
    @Nullable
    public final Function0<Unit> onDismiss;

    public DismissAction(@Nullable Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
    }
}
