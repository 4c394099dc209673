/*
 * Steps through one screen sequence with FlowController. start installs a back handler and shows
 * the first screen. Each public handler pops the screen that just ended and shows the next one,
 * chaining later screens through the completion callbacks passed to showFragment. Config and scan
 * state are read from the global BrisatraData objects, not held here.
 */
package com.brisatra.core.flow.coordinators.flowA

import com.brisatra.core.ProcessingFlow
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.pub.exceptions.CanceledException
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import com.brisatra.core.services.BeaconReporter
import app.brisatra.screens.DocumentOneSidedResult
import app.brisatra.screens.InstructionScreenResolver

class AFlowCoordinator(
    @JvmField val flowController: FlowController
) {
    /**
     * Installs the cancel handler before the first screen is shown, so the handler is already in
     * place when that screen appears.
     */
    fun start() {
        setupBackListener()
        showInitialScreen()
    }

    private fun setupBackListener() {
        flowController.popBack(FragmentDefinition.FLOW_START)
        flowController
            .addBack("cancelBrisatra") {
                val e = CanceledException()

                val state = BrisatraData.ScanState.state
                // Beacons are sent only outside the Api flow. 'F' is always reported there, even
                // when state is null. 'B' is added only when both images exist, so a scan holding
                // just a front image yields one report.
                if (BrisatraData.App.processingFlow != ProcessingFlow.Api) {
                    BeaconReporter.report('F', state, false)
                    if (state?.frontImage != null && state.backImage != null) {
                        BeaconReporter.report('B', state, false)
                    }
                }

                val activity = flowController.activity
                // A BrisatraCoreActivity takes the error itself; otherwise the listener gets it,
                // and if none is set the cancel reaches nobody.
                if (activity is BrisatraCoreActivity) {
                    activity.onProcessingFinished(e)
                } else {
                    BrisatraData.scanResultListener?.onError(e)
                }
            }
    }

    fun showInitialScreen() {
        // The resolver is always called, even when instruction screens are turned off in config.
        val instructionScreenResolved = InstructionScreenResolver.resolveInstructionScreen(
            InstructionScreenId.MrzPresentFlowInstruction
        )
        // Falls back to FragmentDefinition.A7 when instruction screens are off or nothing resolves
        // for this id.
        if (BrisatraData.App.config.instructionScreenConfiguration.showInstructionScreens &&
            instructionScreenResolved != null
        ) {
            flowController.showFragment(instructionScreenResolved, AnimationDirection.NONE)
        } else {
            flowController.showFragment(FragmentDefinition.A7, AnimationDirection.NONE)
        }
    }

    /**
     * Runs once the one-sided answer is known. When no document copy is required, the flow
     * finishes at once without any C3 screen. For a two-sided document with a copy required, the
     * order is C3, then A9, then C3 again, then finish.
     */
    fun handleDocumentOneSidedResult(documentIsOneSidedResult: DocumentOneSidedResult) {
        flowController.popBack(FragmentDefinition.A7)
        if (!BrisatraData.App.config.requireDocumentCopy) {
            flowController.finishBrisatra()
        } else {
            // One-sided documents skip the FragmentDefinition.A9 step and the second
            // FragmentDefinition.C3 step.
            val flowFinishedAction = if (documentIsOneSidedResult.documentIsOneSided) {
                { flowController.finishBrisatra() }
            } else {
                {
                    flowController.showFragment(FragmentDefinition.A9, AnimationDirection.LEFT, {
                        flowController.showFragment(FragmentDefinition.C3, AnimationDirection.LEFT, { flowController.finishBrisatra() })
                    })
                }
            }
            flowController.showFragment(FragmentDefinition.C3, AnimationDirection.LEFT, flowFinishedAction)
        }
    }

    /**
     * Shows C3, then F1, then pops F1 and shows G2. Nothing on this path calls finishBrisatra, so
     * whatever runs after G2 must end the flow.
     */
    fun proceedFromA13() {
        flowController.popBack(FragmentDefinition.A13)
        flowController.showFragment(FragmentDefinition.C3, AnimationDirection.LEFT, {
            flowController.showFragment(FragmentDefinition.F1, AnimationDirection.LEFT, {
                flowController.popBack(FragmentDefinition.F1)
                flowController.showFragment(FragmentDefinition.G2, AnimationDirection.LEFT)
            })
        })
    }

    /**
     * Called with the check outcome after A11. Both outcomes pass through C3 first, and the chosen
     * action runs only when C3 completes.
     */
    fun handleCheckResult(isGenuine: Boolean) {
        flowController.popBack(FragmentDefinition.A11)
        // A genuine result finishes the flow; any other result moves on to FragmentDefinition.A12.
        val flowFinishedAction = if (isGenuine) {
            { flowController.finishBrisatra() }
        } else {
            {
                flowController.popBack(FragmentDefinition.A11)
                flowController.showFragment(FragmentDefinition.A12, AnimationDirection.LEFT)
            }
        }
        flowController.showFragment(FragmentDefinition.C3, AnimationDirection.LEFT, flowFinishedAction)
    }

    /**
     * Ends the path that goes through A12: C3 is shown, and proceedFromA12 finishes the flow once
     * C3 completes.
     */
    fun proceedToFinish() {
        flowController.popBack(FragmentDefinition.A12)
        flowController.showFragment(FragmentDefinition.C3, AnimationDirection.LEFT, ::proceedFromA12)
    }

    private fun proceedFromA12() {
        flowController.finishBrisatra()
    }
}
