package app.brisatra.screens;

import com.brisatra.core.async.RollingBlockingQueue;

import org.jetbrains.annotations.NotNull;

/**
 * Single worker draining a bounded queue one task at a time, with a gate marking when a task is
 * running.
 */
public final class TaskWorkerThread extends Thread {
    @NotNull
    public final RollingBlockingQueue<QueuedTask> queue;
    @NotNull
    public final BusyGate busy;

    public TaskWorkerThread(int capacity) {
        int size = capacity;
        this.queue = new RollingBlockingQueue<>(size);
        this.busy = new BusyGate();
    }

    // Waits once for the running task, if any, to finish.
    public final void awaitIdle() {
        try {
            synchronized (this.busy.lock) {
                if (this.busy.isBusy()) {
                    this.busy.lock.wait();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void run() {
        try {
            while (!Thread.interrupted()) {
                QueuedTask task = queue.take();
                // Busy is set under the lock before execute, so awaitIdle either sees busy and
                // waits, or sees idle.
                synchronized (busy.lock) {
                    busy.busy = true;
                }
                try {
                    task.execute();
                } finally {
                    // Clearing the flag notifies waiters in awaitIdle, also when execute throws
                    // and the loop ends.
                    busy.setBusy(false);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
