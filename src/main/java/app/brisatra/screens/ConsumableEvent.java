/*
 * Holds a final value and a consumed flag that starts false and is set in place, as clearSession
 * does.
 */
package app.brisatra.screens;

public class ConsumableEvent<T> {
    public final T value;

    public boolean consumed;

    public ConsumableEvent(T value) {
        this.value = value;
    }
}
