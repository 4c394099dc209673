/*
 * Carries optional primary and secondary callbacks as a PrimaryActionViewModel; either may be
 * null, and the constructor stores them as given, primary first.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class DualActionViewModel extends PrimaryActionViewModel {
    @Nullable
    public final Function0<Unit> onPrimary;
    @Nullable
    public final Function0<Unit> onSecondary;

    public DualActionViewModel(@Nullable Function0<Unit> onPrimary, @Nullable Function0<Unit> onSecondary) {
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
    }
}
