/*
 * Maps a navigation direction onto the enter, exit, pop-enter and pop-exit animations of a
 * fragment transaction. The extension is applied before a transaction commits, and any other
 * direction leaves the transaction's animations unchanged.
 */
package app.brisatra.screens

import androidx.fragment.app.FragmentTransaction
import com.brisatra.core.R
import com.brisatra.core.flow.controller.AnimationDirection

object FragmentAnimations {
    val enterFromLeft = R.anim.enter_from_left
    val exitToLeft = R.anim.exit_to_left
    val enterFromRight = R.anim.enter_from_right
    val exitToRight = R.anim.exit_to_right

    val slideInUp = R.anim.slide_in_up
    val slideInDown = R.anim.slide_in_down
    val slideOutDown = R.anim.slide_out_down

    fun FragmentTransaction.applyAnimation(direction: AnimationDirection) {

        when (direction) {

            // LEFT brings the new screen in from the right and pushes the old one out to the left.
            // Popping plays the reverse.
            AnimationDirection.LEFT -> setCustomAnimations(enterFromRight, exitToLeft, enterFromLeft, exitToRight)
            AnimationDirection.RIGHT -> setCustomAnimations(enterFromLeft, exitToRight, enterFromRight, exitToLeft)
            AnimationDirection.UP -> setCustomAnimations(slideInUp, slideInDown, slideOutDown, slideInDown)
            AnimationDirection.DOWN -> setCustomAnimations(slideOutDown, slideInDown, slideInUp, slideInDown)
            else -> {}
        }
    }
}
