/*
 * Posts a task repeatedly on a Handler at fixed two-second steps after an initial delay, and drops
 * the queued posts when the lifecycle owner pauses; each schedule call first cancels the previous
 * task.
 */
package com.brisatra.core.utils

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class CycleTimer(owner: LifecycleOwner) {
    var pendingTask: Runnable? = null
    val handler = Handler()

    init {
        owner.lifecycle.addObserver(CycleObserver())
    }

    inner class CycleObserver : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            val task = pendingTask

            if (task != null) {
                handler.removeCallbacks(task)
                handler.removeCallbacksAndMessages(task)
            }
        }


    }

    fun schedule(task: () -> Unit, times: Int, delay: Long) {
        pendingTask?.let {
            handler.removeCallbacks(it)
            handler.removeCallbacksAndMessages(it)
        }

        val interval = 2_000L

        this.pendingTask = Runnable(task)

        // With times 3 and delay 500 the posts run at 2500, 4500 and 6500 ms; times 0 posts
        // nothing.
        for (i in 0..times - 1) {
            pendingTask?.let { handler.postDelayed(it, interval * (i + 1) + delay) }
        }

    }

}
