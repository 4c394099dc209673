/*
 * When the flip animation ends, fades the owning fragment's parent background using its fade
 * color, then schedules that fragment's postStopProcessing on its cycle timer.
 */
package com.brisatra.core.flow.views.flowA.a11

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.brisatra.screens.CardCaptureFragment

internal class CardFlipListener(val outer: CardCaptureFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        outer.parentAFragment.fadeBackground(outer.fadeColor, 2000L, false)
        outer.cycleTimer.schedule({ outer.postStopProcessing() }, 1, 0L)
    }
}
