/*
 * Bounded queue whose put, when the queue is full, removes the head element to make room for the
 * new one rather than waiting for space.
 */
package com.brisatra.core.async

import java.util.concurrent.LinkedBlockingQueue

internal class RollingBlockingQueue<T>(capacity: Int) : LinkedBlockingQueue<T>(capacity) {
    override fun put(element: T) {
        if (!offer(element)) {
            poll()
            super.put(element)
        }
    }

    override val size: Int
        get() = super.size
}
