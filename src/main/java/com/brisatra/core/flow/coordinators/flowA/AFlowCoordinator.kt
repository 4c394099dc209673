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
    fun start() {
        setupBackListener()
        showInitialScreen()
    }

    private fun setupBackListener() {
        flowController.a(FragmentDefinition.a)
        flowController
            .a("cancelBrisatra") {
                // Cancelling reports beacons unless the flow is Api, then hands this single
                // CanceledException to the activity or to the listener.
                val e = CanceledException()

                val state = BrisatraData.scanState.state
                if (BrisatraData.App.processingFlow != ProcessingFlow.Api) {
                    BeaconReporter.report('F', state, false)
                    // 'F' is sent even when state is null; 'B' only when both front and back
                    // images exist.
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
        val instructionScreenResolved = InstructionScreenResolver.resolveInstructionScreen(
            InstructionScreenId.MrzPresentFlowInstruction
        )
        // Falls back to FragmentDefinition.b when instruction screens are off or nothing resolves
        // for this id.
        if (BrisatraData.App.config.instructionScreenConfiguration.showInstructionScreens &&
            instructionScreenResolved != null
        ) {
            flowController.a(instructionScreenResolved, AnimationDirection.NONE)
        } else {
            flowController.a(FragmentDefinition.b, AnimationDirection.NONE)
        }
    }

    fun handleDocumentOneSidedResult(documentIsOneSidedResult: DocumentOneSidedResult) {
        flowController.a(FragmentDefinition.b)
        // Without a required document copy, the one-sided result is never consulted.
        if (!BrisatraData.App.config.requireDocumentCopy) {
            flowController.a()
        } else {
            // One-sided documents skip the FragmentDefinition.c step and the second
            // FragmentDefinition.h step.
            val flowFinishedAction = if (documentIsOneSidedResult.documentIsOneSided) {
                { flowController.a() }
            } else {
                {
                    flowController.a(FragmentDefinition.c, AnimationDirection.LEFT) {
                        flowController.a(FragmentDefinition.h, AnimationDirection.LEFT) { flowController.a() }
                    }
                }
            }
            flowController.a(FragmentDefinition.h, AnimationDirection.LEFT, flowFinishedAction)
        }
    }

    fun proceedFromA13() {
        flowController.a(FragmentDefinition.f)
        flowController.a(FragmentDefinition.h, AnimationDirection.LEFT) {
            flowController.a(FragmentDefinition.m, AnimationDirection.LEFT) {
                flowController.a(FragmentDefinition.m)
                flowController.a(FragmentDefinition.n, AnimationDirection.LEFT)
            }
        }
    }

    fun handleCheckResult(isGenuine: Boolean) {
        flowController.a(FragmentDefinition.d)
        // A non-genuine result moves on to FragmentDefinition.e instead of making the no-argument
        // call.
        val flowFinishedAction = if (isGenuine) {
            { flowController.a() }
        } else {
            {
                flowController.a(FragmentDefinition.d)
                flowController.a(FragmentDefinition.e, AnimationDirection.LEFT)
            }
        }
        flowController.a(FragmentDefinition.h, AnimationDirection.LEFT, flowFinishedAction)
    }

    fun proceedToFinish() {
        flowController.a(FragmentDefinition.e)
        flowController.a(FragmentDefinition.h, AnimationDirection.LEFT, ::proceedFromA12)
    }

    private fun proceedFromA12() {
        flowController.a()
    }
}
