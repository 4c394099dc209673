/*
 * Reports an outcome either as a result of type E or as an exception.
 */
package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<E> {
    void onFailure(@NotNull Exception exception);

    void onSuccess(E result);
}
