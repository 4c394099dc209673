/*
 * ConsumableEvent with a separate handled flag that starts false and is independent of consumed.
 */
package app.brisatra.screens;

public final class PendingEvent<T> extends ConsumableEvent<T> {
    public boolean handled;

    public PendingEvent(T value) {
        super(value);
    }
}
