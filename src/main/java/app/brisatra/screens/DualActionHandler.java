package app.brisatra.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

public class DualActionHandler extends ActionViewModel {
    @Nullable
    public final Function0<Unit> onDismiss;

    @Nullable
    public final Function0<Unit> onConfirm;

    /**
     * onDismiss runs from onStop and onConfirm runs from onStart; a null callback is skipped.
     */
    public DualActionHandler(@Nullable Function0<Unit> onDismiss, @Nullable Function0<Unit> onConfirm) {
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onStop() {
        if (this.onDismiss != null) {
            this.onDismiss.invoke();
        }
    }

    @Override
    public final void onStart() {
        if (this.onConfirm != null) {
            this.onConfirm.invoke();
        }
    }
}
