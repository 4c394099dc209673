package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * The factory's key for one instruction screen; its callbacks run as in DualActionHandler.
 */
public class AbstractStateViewModel extends DualActionHandler {
    public AbstractStateViewModel(@Nullable Function0<Unit> onPositiveActionRequested, @Nullable Function0<Unit> onNegativeActionRequested) {
        super(onPositiveActionRequested, onNegativeActionRequested);
    }
}
