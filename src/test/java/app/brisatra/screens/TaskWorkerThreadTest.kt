/*
 * Checks that TaskWorkerThread.awaitIdle returns and busy clears when a queued task throws. A
 * latch shows the task has started, and awaitIdle runs on a daemon thread, so a hang fails the
 * test after five seconds instead of blocking the suite.
 */
package app.brisatra.screens

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskWorkerThreadTest {

    @Test
    fun awaitIdleReturnsAfterATaskThrows() {
        // The no-op handler keeps the task's deliberate failure from being reported as an uncaught
        // exception.
        val worker = TaskWorkerThread(1).apply { setUncaughtExceptionHandler { _, _ -> } }
        val started = CountDownLatch(1)
        worker.start()
        worker.queue.put(QueuedTask {
            started.countDown()
            Thread.sleep(100)
            error("task failed")
        })
        assertTrue(started.await(5, TimeUnit.SECONDS))

        val waiter = thread(isDaemon = true) { worker.awaitIdle() }
        waiter.join(5000)
        assertFalse("awaitIdle still waits for the failed task", waiter.isAlive)
        assertFalse(worker.busy.isBusy)
    }
}
