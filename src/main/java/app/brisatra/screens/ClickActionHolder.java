/*
 * Wraps one optional click callback in a ClickActionBase subclass; a null onClick means no action
 * is set.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class ClickActionHolder extends ClickActionBase {
    @Nullable
    public final Function0<Unit> onClick;

    public ClickActionHolder(@Nullable Function0<Unit> onClick) {
        this.onClick = onClick;
    }
}
