/*
 * Coroutine exception handler that reports an uncaught failure by putting a ViewState.Error on a
 * shared state flow.
 */
package app.brisatra.screens;

import com.brisatra.core.flow.views.ViewState;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public final class FlowExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final MutableStateFlow stateFlow;

    public FlowExceptionHandler(CoroutineExceptionHandler.Key key, MutableStateFlow mutableStateFlow) {
        super(key);
        this.stateFlow = mutableStateFlow;
    }

    @Override
    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        // Overwrites whatever value the flow held, so collectors see the error as the newest state
        // and the earlier state is gone.
        stateFlow.setValue(new ViewState.Error(exception));
    }
}
