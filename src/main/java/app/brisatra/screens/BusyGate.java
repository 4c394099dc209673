/*
 * Holds a busy flag guarded by its public lock object; clearing the flag wakes every thread
 * waiting on that lock.
 */
package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;

public final class BusyGate {
    @NotNull
    public final Object lock = new Object();
    public boolean busy;

    public final boolean isBusy() {
        synchronized (lock) {
            return busy;
        }
    }

    public final void setBusy(boolean value) {
        synchronized (lock) {
            busy = value;
            // Only clearing notifies, since waiters wait for idle.
            if (!value) {
                lock.notifyAll();
            }
        }
    }
}
