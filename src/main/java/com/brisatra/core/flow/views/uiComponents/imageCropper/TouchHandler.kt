/*
 * Turns single-pointer touch events into press, release and drag callbacks on one listener,
 * reporting drags as offsets from the previous event. With no listener or more than one pointer it
 * returns false and ends any drag.
 */
package com.brisatra.core.flow.views.uiComponents.imageCropper

import android.graphics.PointF
import android.view.MotionEvent
import kotlin.math.abs

internal class TouchHandler {
    
    private var listener: TouchListener? = null
    /**
     * Updated after every handled event, so each drag offset is measured from the last DOWN or
     * MOVE.
     */
    val lastPoint = PointF(0f, 0f)
    var dragging: Boolean = false
    fun setListener(listener: TouchListener) {
        this.listener = listener
    }

    fun handleTouch(event: MotionEvent): Boolean {
        val currentListener = this.listener ?: run {
            dragging = false
            return false
        }
        // After a multi-touch event, MOVEs are ignored until the next DOWN.
        if (event.pointerCount != 1) {
            dragging = false
            return false
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                currentListener.onPress(event.x, event.y)
                dragging = true
            }
            MotionEvent.ACTION_UP -> {
                currentListener.onRelease()
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves of 0.5 px or less fire nothing, but lastPoint still advances, so three 0.4
                // px steps never add up to a drag.
                val moved = dragging && (abs(lastPoint.x - event.x) > 0.5f || abs(lastPoint.y - event.y) > 0.5f)
                if (moved) {
                    currentListener.onDrag(event.x - lastPoint.x, event.y - lastPoint.y)
                }
            }
        }
        lastPoint.set(event.x, event.y)
        return true
    }

	//~~~~~~~~~~ an interface for connecting to this touch layer ~~~~~~~~~~~

    interface TouchListener {

		/** Triggered when the user touches the screen */
	    fun onPress(x: Float, y: Float)

		/** Triggered when the user releases the screen */
	    fun onRelease()

		/** Triggered when the user drags on the screen */
	    fun onDrag(dx: Float, dy: Float)
	}
}
