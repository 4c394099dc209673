package app.brisatra.screens

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Idles the main looper until [done] holds, for up to [seconds] s, and fails after that: the server, the workers and
 * the camera callbacks answer on other threads.
 */
internal fun idleMainUntil(seconds: Int = 10, done: () -> Boolean) {
    repeat(seconds * 100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
