/*
 * Carries one optional action callback as a PrimaryActionViewModel; the constructor stores it
 * unchanged, and null means no action.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class SingleActionViewModel extends PrimaryActionViewModel {
    @Nullable
    public final Function0<Unit> onAction;

    public SingleActionViewModel(@Nullable Function0<Unit> onAction) {
        this.onAction = onAction;
    }
}
