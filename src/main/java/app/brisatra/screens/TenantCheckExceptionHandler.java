/*
 * Coroutine exception handler that logs a fixed provision tenant check failure through the shared
 * logger.
 */
package app.brisatra.screens;

import com.brisatra.core.pub.Brisatra;
import com.brisatra.core.pub.BrisatraLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public final class TenantCheckExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public TenantCheckExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        // The logger may be unset, and then the failure is dropped without any output.
        BrisatraLogger logger = Brisatra.logger;
        if (logger != null) {
            // A new exception with a fixed message is logged instead of the thrown one, so the
            // original cause and stack trace never reach the logger.
            logger.log(new Exception("Provision tenant check failed"));
        }
    }
}
