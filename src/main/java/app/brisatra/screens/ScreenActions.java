/*
 * Bundles optional navigation callbacks for a screen, plus onEvent, which takes a
 * DocumentOneSidedResult, as a DismissibleViewModel.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class ScreenActions extends DismissibleViewModel {
    @Nullable
    public final Function0<Unit> onBack;
    @Nullable
    public final Function0<Unit> onClose;
    @Nullable
    public final Function1<? super DocumentOneSidedResult, Unit> onEvent;
    @Nullable
    public final Function0<Unit> onNext;
    @Nullable
    public final Function0<Unit> onRetry;
    @Nullable
    public final Function0<Unit> onSkip;
    @Nullable
    public final Function0<Unit> onStart;

    /**
     * Constructor order differs from the field order: start, event, back, next, skip, retry,
     * close; the six no-argument callbacks share one type, so swapping any two of them still
     * compiles.
     */
    public ScreenActions(@Nullable Function0<Unit> onStart, @Nullable Function1<? super DocumentOneSidedResult, Unit> onEvent, @Nullable Function0<Unit> onBack, @Nullable Function0<Unit> onNext, @Nullable Function0<Unit> onSkip, @Nullable Function0<Unit> onRetry, @Nullable Function0<Unit> onClose) {
        this.onStart = onStart;
        this.onEvent = onEvent;
        this.onBack = onBack;
        this.onNext = onNext;
        this.onSkip = onSkip;
        this.onRetry = onRetry;
        this.onClose = onClose;
    }
}
