/*
 * Keeps two optional no-argument callbacks given at construction. clearCallback is public and can
 * be reassigned, while retainedCallback is fixed for the view model's lifetime.
 */
package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public final class DocumentTypeViewModel extends ClearableViewModel {
    /**
     * Mutable so callers can swap it; onCleared later sets it to null.
     */
    @Nullable
    public Function0<Unit> clearCallback;

    @Nullable
    public final Function0<Unit> retainedCallback;

    public DocumentTypeViewModel(@Nullable Function0<Unit> onClear, @Nullable Function0<Unit> onRetained) {
        this.clearCallback = onClear;
        this.retainedCallback = onRetained;
    }

    /**
     * Drops the clearCallback reference without invoking it; retainedCallback is final and stays.
     */
    @Override
    public final void onCleared() {
        super.onCleared();
        this.clearCallback = null;
    }
}
