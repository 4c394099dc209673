/*
 * Builds every view model the screens ask for and wires each one to navigation. All eight
 * coordinators are built around the one FlowController this factory owns. Each branch of create
 * passes lambdas that pop screens, show fragments or end the flow. The lambdas run only when the
 * view model invokes them, so any config they read is the value at that moment, not at creation
 * time. One httpClient is shared by every ClientConfiguration that create builds, but only two
 * view models take a configuration; the others get navigation lambdas alone.
 */
package com.brisatra.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.api.configureHttpClient
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.controller.addBack
import com.brisatra.core.flow.coordinators.flowA.AFlowCoordinator
import com.brisatra.core.flow.coordinators.flowG.GFlowCoordinator
import com.brisatra.core.flow.coordinators.flowJ.JFlowCoordinator
import com.brisatra.core.flow.views.VIZSharedViewModel
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import app.brisatra.screens.ActionCallbackEvent
import app.brisatra.screens.ActionEvent
import app.brisatra.screens.ActionPairViewModel
import app.brisatra.screens.AbstractCaptureViewModel
import app.brisatra.screens.AbstractStateViewModel
import app.brisatra.screens.BaseActionViewModel
import app.brisatra.screens.BoolCallbackEvent
import app.brisatra.screens.CallbackPair
import app.brisatra.screens.CallbackPairEvent
import app.brisatra.screens.CallbackViewModel
import app.brisatra.screens.DocumentTypeViewModel
import app.brisatra.screens.ClearableCallbackViewModel
import app.brisatra.screens.ClickActionHolder
import app.brisatra.screens.DefaultActionViewModel
import app.brisatra.screens.DismissAction
import app.brisatra.screens.DualActionViewModel
import app.brisatra.screens.FFlowCoordinator
import app.brisatra.screens.MoFlowCoordinator
import app.brisatra.screens.HFlowCoordinator
import app.brisatra.screens.CFlowCoordinator
import app.brisatra.screens.EFlowCoordinator
import app.brisatra.screens.InstructionScreenActions
import app.brisatra.screens.InstructionScreenResolver
import app.brisatra.screens.ReusableActions
import app.brisatra.screens.ScreenActions
import app.brisatra.screens.SingleActionViewModel
import app.brisatra.screens.ToggleActions

/**
 * A view model made by this factory navigates the stack owned by this instance, so view models
 * built by two different factory instances would drive two separate controllers.
 */
class AppViewModelFactory : ViewModelProvider.Factory {

    // flow controller
    val flowController = FlowController()

    // flow coordinators
    val flowACoordinator = AFlowCoordinator(flowController)
    /**
     * The coordinators are initialised in declaration order after flowController, so each one
     * receives the same, already-built controller. The lambdas below navigate through each
     * coordinator's flowController property rather than this field.
     */
    val flowCCoordinator = CFlowCoordinator(flowController)
    val flowECoordinator = EFlowCoordinator(flowController)
    val flowFCoordinator = FFlowCoordinator(flowController)
    val flowGCoordinator = GFlowCoordinator(flowController)
    val flowHCoordinator = HFlowCoordinator(flowController)
    val flowJCoordinator = JFlowCoordinator(flowController)
    val flowMoCoordinator = MoFlowCoordinator(flowController)

    // HTTP client
    val httpClient = configureHttpClient("com.brisatra.core")

    /**
     * Needed for the cast at the end of create: each branch builds the exact class it matched, so
     * the returned object has the type the caller requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Built on every create call, including for view models that never read it. The !!
        // operators throw NullPointerException when BrisatraLicenseHelper has no license or the
        // license lacks a uuid or token, so the license must be loaded before any view model is
        // requested.
        val config = ClientConfiguration(
            httpClient,
            BrisatraLicenseHelper.let { it.brisatraLicense?.uuid!! },
            BrisatraLicenseHelper.let { it.brisatraLicense?.token!! }
        )

        // The when compares Class objects by equality, so only the exact listed classes match. A
        // subclass of a listed class falls through to else and throws IllegalArgumentException.
        val viewmodel: ViewModel = when (modelClass) {
            // a flow
            ActionPairViewModel::class.java -> {
                // Held in a local only to be passed as onContinuedOnDevice; showInitialScreen does
                // not run here, only when the view model invokes the lambda.
                val openDocumentPicker = {
                    flowACoordinator.showInitialScreen()
                }
                // The first callback starts flow A through the coordinator; the second only shows
                // its initial screen.
                ActionPairViewModel(
                    /* onAuthenticityCheckRequested */ { flowACoordinator.start() },
                    /* onContinuedOnDevice */ openDocumentPicker
                )
            }

            // Most of these callbacks pop A7 first, so the scan screen leaves the stack before the
            // next screen is pushed.
            ScreenActions::class.java -> {
                ScreenActions(
                    /* onProceedWithNfcRequested */ {
                        // Read when the callback fires, so config changes made after the view
                        // model was created still take effect.
                        val app = BrisatraData.App
                        flowACoordinator.flowController.popBack(FragmentDefinition.A7)
                        // Traced: requireNfcWhenAvailable true leads to J1; false with
                        // requireDocumentCopy false calls finishBrisatra; false with
                        // requireDocumentCopy true also leads to J1. Only both flags false ends
                        // the flow here.
                        if (app.config.requireNfcWhenAvailable) {
                            flowACoordinator.flowController.showFragment(FragmentDefinition.J1, AnimationDirection.LEFT)
                        } else if (!app.config.requireDocumentCopy) {
                            flowACoordinator.flowController.finishBrisatra()
                        } else {
                            flowACoordinator.flowController.showFragment(FragmentDefinition.J1, AnimationDirection.LEFT)
                        }
                    },
                    /* onProceedWithoutNfcRequested */ {
                        // The argument supplied by ScreenActions is passed to the coordinator
                        // unchanged, with no stack change made here.
                        flowACoordinator.handleDocumentOneSidedResult(it)
                    },
                    /* onRetryNfcRequested */ {
                        // Pop, addBack and show run in this order here, again for H2 below, and
                        // again in the F flow for F1 before G2. Reordering them changes what sits
                        // under H1 on the stack.
                        flowACoordinator.flowController.popBack(FragmentDefinition.A7)
                        flowACoordinator.flowController.addBack(FragmentDefinition.A7)
                        flowACoordinator.flowController.showFragment(FragmentDefinition.H1, AnimationDirection.LEFT)
                    },
                    /* onManualNfcEntryRequested */ {
                        flowACoordinator.flowController.popBack(FragmentDefinition.A7)
                        flowACoordinator.flowController.addBack(FragmentDefinition.A7)
                        flowACoordinator.flowController.showFragment(FragmentDefinition.H2, AnimationDirection.LEFT)
                    },
                    /* onDismissAndFinishA1 */ {
                        // Ends the whole flow directly, without popping A7 first.
                        flowACoordinator.flowController.finishBrisatra()
                    },
                    /* onDismissAndRestartScanA4 */ {
                        // E2 is the screen the e flow's ReusableActions leaves from, so restarting
                        // here re-enters that path.
                        flowACoordinator.flowController.popBack(FragmentDefinition.A7)
                        flowACoordinator.flowController.showFragment(FragmentDefinition.E2, AnimationDirection.LEFT)
                    },
                    /* onDismissAndRestartScanMrzErrorA15 */ {
                        flowACoordinator.flowController.popBack(FragmentDefinition.A7)
                        // resolveInstructionScreen returns a nullable screen. When it yields null,
                        // A7 has already been popped and no new screen is shown.
                        val instruction = InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzNotDetectedHint)
                        instruction?.let {
                            flowACoordinator.flowController.showFragment(it, AnimationDirection.UP)
                        }
                    }
                )
            }

            // The only A-flow callback that calls flowFinished; the others either call coordinator
            // methods or finishBrisatra.
            DismissAction::class.java -> {
                DismissAction(
                    /* onDismiss */ {
                        flowACoordinator.flowController.flowFinished()
                    }
                )
            }
            BoolCallbackEvent::class.java -> {
                // The Boolean from the view model is forwarded as-is; the coordinator decides what
                // true and false lead to.
                BoolCallbackEvent(/* onResolution */ { verified: Boolean ->
                    flowACoordinator.handleCheckResult(verified)
                })
            }
            ActionCallbackEvent::class.java -> {
                ActionCallbackEvent(
                    /* onActionResolution */ {
                        // Delegates to the coordinator, with no stack change made in this factory.
                        flowACoordinator.proceedToFinish()
                    }
                )
            }
            ActionEvent::class.java -> {
                ActionEvent(
                    /* onActionResolution */ {
                        // Same pattern as above: the coordinator owns what follows A13.
                        flowACoordinator.proceedFromA13()
                    }
                )
            }

            // c flow
            SingleActionViewModel::class.java -> {
                // The pop sequence C4, C3, C1, C1, J1 (C1 twice) is repeated verbatim in
                // DualActionViewModel and CallbackPair. Any change to the c-flow stack layout must
                // be made in all five copies.
                SingleActionViewModel(
                    /* onNextRequested */ {
                        // clear the c flow screens from the back stack
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.J1)
                        // Runs after the stack is cleared. The secondary paths below end with
                        // navigateBack instead, so leaving the c flow forward and leaving it
                        // backward differ only in this last call.
                        flowCCoordinator.flowController.flowFinished()
                    }
                )
            }

            // DualActionViewModel's primary action branches on a config flag; its secondary action
            // always clears the c flow and goes back.
            DualActionViewModel::class.java -> {
                DualActionViewModel(
                    /* onPrimaryActionRequested */ {
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                        // Read at call time. When true, C3 is popped and C4 is shown. When false,
                        // the c-flow screens are cleared and flowFinished is called, so C4 is
                        // never reached.
                        if (BrisatraData.App.config.enableCropping) {
                            flowCCoordinator.flowController.showFragment(FragmentDefinition.C4, AnimationDirection.LEFT)
                        } else {
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.J1)
                            flowCCoordinator.flowController.flowFinished()
                        }
                    },
                    /* onSecondaryActionRequested */ {
                        // Same clearing sequence as the primary path, ending with navigateBack
                        // rather than flowFinished.
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.J1)
                        flowCCoordinator.flowController.navigateBack()
                    },
                )
            }

            // In CallbackPair the roles swap relative to DualActionViewModel: the primary action
            // always finishes, and the secondary one depends on enableCropping.
            CallbackPair::class.java -> {
                CallbackPair(
                    /* onPrimaryActionRequested */ {
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                        flowCCoordinator.flowController.popBack(FragmentDefinition.J1)
                        flowCCoordinator.flowController.flowFinished()
                    },
                    /* onSecondaryActionRequested */ {
                        // With cropping enabled, C4 is popped and C1 is shown again. Without it,
                        // the whole c flow is cleared and navigation goes back.
                        if (BrisatraData.App.config.enableCropping) {
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                            flowCCoordinator.flowController.showFragment(FragmentDefinition.C1, AnimationDirection.LEFT)
                        } else {
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C4)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C3)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.C1)
                            flowCCoordinator.flowController.popBack(FragmentDefinition.J1)
                            flowCCoordinator.flowController.navigateBack()
                        }
                    },
                )
            }

            // e flow
            ReusableActions::class.java -> {
                // Both callbacks leave E2. One goes on to E32, the other skips ahead to A13.
                ReusableActions(
                    /* onNextRequested */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E2)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.E32, AnimationDirection.LEFT)
                    },
                    /* onNextRequested2 */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E2)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A13, AnimationDirection.LEFT)
                    }
                )
            }

            DocumentTypeViewModel::class.java -> {
                // Leaves E32 either for E3 or straight to A13.
                DocumentTypeViewModel(
                    /* onContinueRequested */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E32)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.E3, AnimationDirection.LEFT)
                    },
                    /* onContinueWithoutNfcRequested */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E32)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A13, AnimationDirection.LEFT)
                    }
                )
            }

            // The six callbacks map onto four targets: the two MRZ models go to A7, the other models go
            // to A11, no model goes to A13. All of them pop E3 first.
            InstructionScreenActions::class.java -> {
                // Each callback pops E3 before showing its target, so E3 never stays under the
                // next screen.
                InstructionScreenActions(
                    /* onOneSidedMrzModel */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A7, AnimationDirection.LEFT)
                    },
                    /* onTwoSidedMrzModel */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A7, AnimationDirection.LEFT)
                    },
                    /* onTwoSidedModelWithoutMrz */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A11, AnimationDirection.LEFT)
                    },
                    /* onOtherModel */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A11, AnimationDirection.LEFT)
                    },
                    /* onNoModelPicked */ {
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        flowECoordinator.flowController.showFragment(FragmentDefinition.A13, AnimationDirection.LEFT)
                    },
                    /* onHelp */ {
                        // E3 is popped before the flag is checked. If showInstructionScreens is
                        // false, or the resolver returns null, E3 is gone and nothing replaces it.
                        flowECoordinator.flowController.popBack(FragmentDefinition.E3)
                        val instruction = InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.DocumentPickerInstruction)
                        // The instruction is resolved whether or not this flag lets it be shown.
                        if(BrisatraData.App.config.instructionScreenConfiguration.showInstructionScreens) {
                            instruction?.let { flowECoordinator.flowController.showFragment(it, AnimationDirection.DOWN) }
                        }
                    }
                )
            }

            // j flow
            ToggleActions::class.java -> {
                // The first and third callbacks make the same call; they differ only in the
                // checked value the view model passes.
                ToggleActions(
                    /* onNextRequested */ { checked ->
                        flowJCoordinator.fromJ1ToCx(checked)
                    },
                    /* onNextRequested2 */ {
                        // The path for the case where no model was chosen, handled by a separate
                        // coordinator method.
                        flowJCoordinator.fromJ1ToCxModelMissing()
                    },
                    /* onNegativeRequested */ { checked ->
                        flowJCoordinator.fromJ1ToCx(checked)
                    }
                )
            }

            // f flow
            ClearableCallbackViewModel::class.java -> {
                // G2's change goes back to F1.
                ClearableCallbackViewModel(/* onConfirmRequested */ {
                    // The pop, addBack, show order matches the A7 retry paths above.
                    flowFCoordinator.flowController.popBack(FragmentDefinition.F1)
                    flowFCoordinator.flowController.addBack(FragmentDefinition.F1)
                    flowFCoordinator.flowController.showFragment(FragmentDefinition.G2, AnimationDirection.LEFT)
                })
            }

            // g flow
            CallbackViewModel::class.java -> {
                CallbackViewModel(
                    /* onContinueRequested */ {
                        // Only pops back; no screen is added.
                        flowGCoordinator.flowController.navigateBack()
                    },
                    /* onContinueWithoutImageRequested */ {
                        // F1 is popped before the coordinator picks between A9 and finishing, so
                        // neither outcome returns to F1.
                        flowGCoordinator.flowController.popBack(FragmentDefinition.F1)
                        flowGCoordinator.fromG2ToA9OrFinished()
                    }
                )
            }

            // h flow
            CallbackPairEvent::class.java -> {
                // Abort goes back; retry pushes A13 without popping anything first.
                CallbackPairEvent(
                    /* onAbortRequested */ {
                        flowHCoordinator.flowController.navigateBack()
                    },
                    /* onRetryScanRequested */ {
                        // The current screen stays on the stack beneath A13.
                        flowHCoordinator.flowController.showFragment(FragmentDefinition.A13, AnimationDirection.LEFT)
                    }
                )
            }

            ClickActionHolder::class.java -> {
                // Only an abort callback is passed, and it navigates back like CallbackPairEvent's
                // abort.
                ClickActionHolder(
                    /* onAbortRequested */ {
                        flowHCoordinator.flowController.navigateBack()
                    }
                )
            }

            // mo flow
            BaseActionViewModel::class.java -> {
                // These four keys each build their own DualActionHandler subclass, each wired to a
                // different retry and manual-entry path.
                BaseActionViewModel(
                    /* onRetryScanRequested */ {
                        // The present-flow instruction is popped only if it resolves. A null
                        // result skips the pop, and the rest of the callback still runs.
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzPresentFlowInstruction)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        val scanInstruction = InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzScanFlowInstruction)
                        if (scanInstruction != null) {
                            // If the scan instruction resolves, it is shown; otherwise A7 is shown
                            // as the fallback.
                            flowMoCoordinator.flowController.showFragment(scanInstruction, AnimationDirection.LEFT)
                        } else {
                            // Called without a direction argument, so the animation is whatever
                            // FlowController uses when none is given.
                            flowMoCoordinator.flowController.showFragment(FragmentDefinition.A7)
                        }
                    },
                    /* onManualEntryRequested */ {
                        // Same conditional pop as the retry path, then a switch to the e-flow
                        // screen E2.
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzPresentFlowInstruction)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        flowMoCoordinator.flowController.showFragment(FragmentDefinition.E2)
                    }
                )
            }

            AbstractStateViewModel::class.java -> {
                // Passes null for manual entry, so this view model receives only the retry
                // callback.
                AbstractStateViewModel(
                    /* onRetryScanRequested */ {
                        // Pops the scan-flow instruction if it resolves, then always shows A7.
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzScanFlowInstruction)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        flowMoCoordinator.flowController.showFragment(FragmentDefinition.A7)
                    },
                    /* onManualEntryRequested */ null
                )
            }

            AbstractCaptureViewModel::class.java -> {
                // Both callbacks first pop the MRZ-not-detected hint when it resolves, matching
                // the screen ScreenActions shows for that case.
                AbstractCaptureViewModel(
                    /* onRetryScanRequested */ {
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzNotDetectedHint)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        // A7 is popped and then shown again, so the retry opens A7 afresh rather
                        // than returning to the entry already on the stack.
                        flowMoCoordinator.flowController.popBack(FragmentDefinition.A7)
                        flowMoCoordinator.flowController.showFragment(FragmentDefinition.A7)
                    },
                    /* onManualEntryRequested */ {
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzNotDetectedHint)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        // Manual entry goes to A13 without popping A7.
                        flowMoCoordinator.flowController.showFragment(FragmentDefinition.A13)
                    }
                )
            }

            DefaultActionViewModel::class.java -> {
                // Like AbstractStateViewModel, this gets null for manual entry and only a retry
                // callback.
                DefaultActionViewModel(
                    /* onRetryScanRequested */ {
                        // Pops the document-picker instruction when it resolves, then steps back
                        // one screen.
                        InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.DocumentPickerInstruction)?.let {
                            flowMoCoordinator.flowController.popBack(it)
                        }
                        flowMoCoordinator.flowController.navigateBack()
                    },
                    /* onManualEntryRequested */ null
                )
            }

            // One of only two branches that use config. The license read at the top of create
            // still runs for every branch.
            VIZSharedViewModel::class.java -> {
                VIZSharedViewModel(
                    clientConfiguration = config
                )
            }

            CoreViewModel::class.java -> {
                // Receives the same per-call configuration, built from the shared httpClient and
                // the current license uuid and token.
                CoreViewModel(
                    clientConfiguration = config
                )
            }



            else -> throw IllegalArgumentException("No ViewModel registered for $modelClass")
        }
        // Unchecked, but every branch above returns an instance of the exact class matched, and
        // unmatched classes have already thrown.
        return viewmodel as T
    }
}
