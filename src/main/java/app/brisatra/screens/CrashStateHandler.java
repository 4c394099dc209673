/*
 * Coroutine exception handler that turns an uncaught failure into an error result on the owning
 * view model's state.
 */
package app.brisatra.screens;

import com.brisatra.core.CoreViewModel;
import com.brisatra.core.ScanResult;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public final class CrashStateHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final CoreViewModel owner;

    /**
     * The key goes to the base element, which is how a coroutine context finds this handler.
     */
    public CrashStateHandler(CoroutineExceptionHandler.Key key, CoreViewModel coreViewModel) {
        super(key);
        this.owner = coreViewModel;
    }

    @Override
    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        // Observers of mutableState receive ScanResult.Error wrapping the exception as the newest
        // value.
        owner.mutableState.setValue(new ScanResult.Error(exception));
    }
}
