package com.brisatra.core.flow.controller

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brisatra.core.ProcessingFlow
import com.brisatra.core.R
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.BrisatraParentFragment
import com.brisatra.core.pub.exceptions.CanceledException
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments
import com.brisatra.core.services.BeaconReporter
import app.brisatra.screens.InstructionMediaFragment
import app.brisatra.screens.InstructionWebFragment
import app.brisatra.screens.BrisatraFragmentTransaction
import app.brisatra.screens.FragmentAnimations.applyAnimation
import app.brisatra.screens.viewModelClass
import java.net.URL
import java.util.Stack

/**
 * Holds the definition last shown, the host activity, the parent fragment that holds child
 * screens, and a stack of named back actions. Each screen change is posted to the UI thread, and
 * currentDefinition is set only once a change has run there.
 */
class FlowController {
    /**
     * Compared in showFragment to skip re-showing a screen. It is written only at the end of
     * showFragmentNow.
     */
    private var currentDefinition: FragmentDefinition? = null
    /**
     * While this is null, showFragment never reaches runOnUiThread, and finishBrisatra does
     * nothing.
     */
    internal var activity: FragmentActivity? = null
    /**
     * The non-super path reuses this parent when it has the required class and is visible.
     * flowFinished and navigateBack try it before falling back to the visible fragment.
     */
    internal var parentFragment: BrisatraParentFragment? = null
    /**
     * Each entry is a name and an action. addBack will not push a name equal to the one on top,
     * and popBack removes the top entry only when its name matches a definition tag.
     */
    internal val backStack: Stack<Pair<String, () -> Unit>> = Stack()

    fun showFragment(
        fragmentDefinition: FragmentDefinition,
        animation: AnimationDirection = AnimationDirection.NONE,
        flowFinishedAction: (() -> Unit)? = null,
        showSuper: Boolean = false
    ) {
        // don't show current fragment again
        if ((fragmentDefinition == currentDefinition) && fragmentDefinition != FragmentDefinition.CUSTOM_INSTRUCTION && fragmentDefinition != FragmentDefinition.WEB_INSTRUCTION) {
            // The custom and web instruction definitions are exempt, so a second instruction
            // screen of the same kind, with other arguments, is still shown.
            return
        }

        // The duplicate check above runs on the caller's thread. The transactions themselves are
        // done on the UI thread.
        activity?.runOnUiThread {
            showFragmentNow(fragmentDefinition, animation, flowFinishedAction, showSuper)
        }
    }

    private fun showFragmentNow(
        fragmentDefinition: FragmentDefinition,
        animation: AnimationDirection,
        flowFinishedAction: (() -> Unit)?,
        showSuper: Boolean
    ) {
        val tag = fragmentDefinition.tag
        // A fresh instance is created every time, so nothing from an earlier instance of the same
        // screen carries over.
        val fragment = fragmentDefinition.fragmentClass!!.java.newInstance()
        val transaction = BrisatraFragmentTransaction(fragment, flowFinishedAction, tag, animation)
        val instructionScreenConfig = fragmentDefinition.instructionScreenConfig

        // On this path a new parent is always built. It is not stored in this.parentFragment, its
        // backAction is not set, and no instruction arguments are bound.
        if(showSuper) {
            val parentFragment = transaction.childFragment.parentFragmentClass.java.newInstance()

            activity?.showFragment(parentFragment, animation, R.id.fragmentContainer)

            // The activity helper executes pending transactions, so the parent is already added
            // here unless the activity was finishing or destroyed. In that case the child is
            // skipped.
            if (parentFragment.isAdded) {
                parentFragment.childFragmentManager.beginTransaction()
                    .replace(parentFragment.containerId, transaction.childFragment)
                    .commit()
            }
        } else {
            val parentFragmentClass = transaction.childFragment.parentFragmentClass

            // Example: the current parent is visible and has the class the child asks for, so the
            // result is false and that parent is reused. If the parent is null, hidden or of
            // another class, the result is true.
            val requireNewParent = !(this.parentFragment?.let {
                it::class == parentFragmentClass && it.isVisible
            } ?: false)

            if (requireNewParent) {
                val parentFragment = parentFragmentClass.java.newInstance()
                // flowFinished later invokes this back action, which is the finish action of the
                // screen that created the parent.
                parentFragment.backAction = transaction.flowFinishedAction
                activity?.showFragment(parentFragment, animation, R.id.fragmentContainer)
                // The parent is stored even when the activity was finishing and it never got
                // added. The isAdded check below then skips the child.
                this.parentFragment = parentFragment
            }

            // Media screens receive Custom arguments and web screens receive Web arguments. Other
            // child types get nothing here.
            if (instructionScreenConfig != null) {
                val instructionScreenId = instructionScreenConfig.instructionScreenId
                val mediaFragment = transaction.childFragment as? InstructionMediaFragment
                if(mediaFragment != null) {
                    mediaFragment.screenViewModelClass = instructionScreenId.viewModelClass
                    mediaFragment.instructionScreenId = instructionScreenId
                    mediaFragment.bindArguments(
                        instructionScreenConfig.instructionScreen.arguments as InstructionScreenArguments.Custom
                    )
                } else {
                    val webFragment = transaction.childFragment as? InstructionWebFragment
                    if (webFragment != null) {
                        webFragment.screenViewModelClass = instructionScreenId.viewModelClass
                        webFragment.instructionScreenId = instructionScreenId
                        val webArguments =
                            instructionScreenConfig.instructionScreen.arguments as InstructionScreenArguments.Web
                        webFragment.titleText = webArguments.title
                        // The string is parsed here, so a malformed address fails before any child
                        // transaction is made.
                        webFragment.url = URL(webArguments.url)
                        webFragment.bodyText = webArguments.continueButtonLabel
                        webFragment.actionText = webArguments.negativeButtonLabel
                    }


                }
            }

            parentFragment?.let { parentFragment ->
                if (parentFragment.isAdded) {
                    val fragmentTransaction = parentFragment.childFragmentManager
                        .beginTransaction()

                    // A newly created parent has already been animated in by the activity
                    // transaction, so its first child is placed without a second animation.
                    if (!requireNewParent)
                        fragmentTransaction.applyAnimation(transaction.animation)
                    fragmentTransaction.replace(parentFragment.containerId, transaction.childFragment)
                        .commit()
                }
            }
        }

        currentDefinition = fragmentDefinition
    }

    /**
     * Reports 'F', and also 'B' when both images are present, with the flag set to true. It then
     * ends processing with a null error. The cancel action in start sends the same reports with
     * false.
     */
    fun finishBrisatra() {
        val activity = this.activity
        if (activity is BrisatraCoreActivity) {
            val result = BrisatraData.ScanState.state
            if (BrisatraData.App.processingFlow != ProcessingFlow.Api) {
                BeaconReporter.report('F', result, true)
                if(result?.frontImage != null && result.backImage != null) {
                    BeaconReporter.report('B', result, true)
                }
            }
            activity.onProcessingFinished(null)
        }
    }

    /**
     * Example: pushing "scan" twice in a row keeps one entry, but "scan", "help", "scan" keeps
     * three.
     */
    fun addBack(name: String, action: () -> Unit) {
        if(!backStack.isNullOrEmpty() && backStack.peek().first == name)
            return

        backStack.push(Pair(name, action))
    }

    /**
     * Only the top entry is checked, so a matching tag deeper in the stack is left in place.
     */
    fun popBack(fragmentDefinition: FragmentDefinition) {
        val tag = fragmentDefinition.tag
        if(!backStack.isNullOrEmpty() && backStack.peek().first == tag) {
            backStack.pop()
        }
    }

    internal fun flowFinished() {
        // The stored parent is preferred. Otherwise the first visible fragment of the activity is
        // taken, and an error is logged when neither exists.
        val parent = parentFragment ?: (activity?.supportFragmentManager?.fragments?.firstOrNull { it.isVisible } as BrisatraParentFragment?) ?: run {
            Log.e("FlowController", "No active fragment")
            null
        }
        parent?.backAction?.let { action ->
            assert(action != this::flowFinished) // a back action that is flowFinished itself would recurse endlessly
            action.invoke()
        }
    }

    /**
     * Uses the same parent lookup as flowFinished, but hands the press to the parent's backPressed
     * instead of running its backAction.
     */
    fun navigateBack() {
        (parentFragment ?: (activity?.supportFragmentManager?.fragments?.firstOrNull { it.isVisible } as BrisatraParentFragment?) ?: run {
            Log.e("FlowController", "No active fragment")
            null
        })?.backPressed()
    }

    /**
     * Resets the scan data, registers the cancel action and shows the first fragment of the flow.
     */
    fun start() {
        // The reset comes first, so the reports sent by the cancel action and by finishBrisatra
        // read only this run's state.
        BrisatraData.ScanState.reset()
        // This is to ensure the Cancel action on the root-level fragment will cancel the whole flow
        addBack("cancelBrisatra") {
            val result = BrisatraData.ScanState.state
            if (BrisatraData.App.processingFlow != ProcessingFlow.Api) {
                BeaconReporter.report('F', result, false)
                if (result?.frontImage != null && result.backImage != null) {
                    BeaconReporter.report('B', result, false)
                }
            }
            // Without a BrisatraCoreActivity the cancel goes to scanResultListener, and nothing
            // happens if that listener is null.
            when (val activity = this@FlowController.activity) {
                is BrisatraCoreActivity -> activity.onProcessingFinished(CanceledException())
                else -> {
                    val exception = CanceledException()
                    BrisatraData.scanResultListener?.onError(exception)
                }
            }
        }
        // finishBrisatra becomes the backAction of the parent created for the start screen.
        showFragment(FragmentDefinition.FLOW_START, AnimationDirection.NONE, this::finishBrisatra)
    }

    fun showWithFinishAction(flowFinishedAction: () -> Unit) {
        // A sub-flow slides in from the left and, when finished, runs the caller's action instead
        // of finishBrisatra.
        showFragment(FragmentDefinition.SUB_FLOW_START, AnimationDirection.LEFT, flowFinishedAction)
    }
}

/**
 * Registers a back entry named by the definition's tag, the same name popBack matches. Its action
 * re-shows that definition, sliding right by default.
 */
internal fun FlowController.addBack(
    fragmentDefinition: FragmentDefinition,
    animation: AnimationDirection = AnimationDirection.RIGHT
) {
    addBack(fragmentDefinition.tag) {
        showFragment(fragmentDefinition, animation)
    }
}

// Replaces the content of the container with the fragment, unless the activity is going away
private fun FragmentActivity.showFragment(fragment: Fragment, animation: AnimationDirection, containerId: Int) {
    if (supportFragmentManager.isDestroyed || isFinishing) return
    val transaction = supportFragmentManager.beginTransaction()
    transaction.applyAnimation(animation)
    transaction.replace(containerId, fragment)
    transaction.commit()
    // Runs the commit at once, so the caller can check isAdded and use the new parent's
    // childFragmentManager right away.
    supportFragmentManager.executePendingTransactions()
}
