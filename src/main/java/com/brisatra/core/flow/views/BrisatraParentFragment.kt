/*
 * Base for fragments that host child fragments in a container and handle back presses. A back
 * press resets the visible child screen, then pops the shared flow controller's back stack and
 * runs the action stored there.
 */
package com.brisatra.core.flow.views

import android.util.Log
import androidx.fragment.app.Fragment
import app.brisatra.screens.BrisatraBaseFragment
import app.brisatra.screens.ViewModelFactories

abstract class BrisatraParentFragment : Fragment() {
    abstract val containerId: Int
    var backAction: (() -> Unit)? = null

    final override fun onDetach() {
        super.onDetach()
    }

    /**
     * Returns true only when the popped back-stack entry carries a non-null action and that action
     * has run. An empty stack returns false, and an entry with no action is still removed.
     */
    open fun backPressed(): Boolean {
        // If no child is visible or the child is not a BrisatraBaseFragment, this gives null and
        // the reset is skipped.
        val topFragment = try {
            // If no child is visible, first throws, and the catch below turns that into null.
            val child = childFragmentManager.fragments.first { it.isVisible }
            if (child != null) {
                child as BrisatraBaseFragment
            } else {
                Log.e("ChildFragment", "No active child")
                null
            }
        } catch (e: Exception) {
            null
        }
        topFragment?.onNavigationReset()

        val navigation = ViewModelFactories.getViewModelFactory().flowController
        val stack = navigation.backStack

        if (stack.isEmpty()) {
            return false
        } else {
            val item = stack.pop()
            item?.second?.let { action ->
                action.invoke()
                return true
            }
            return false
        }
    }
}
