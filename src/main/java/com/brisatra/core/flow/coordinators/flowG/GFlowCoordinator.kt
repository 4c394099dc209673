/*
 * Drives a chain of screens through flowController, where each method shows a fragment and passes
 * the next transition in as flowFinishedAction, so control moves by callbacks.
 * BrisatraData.CaptureState.active is shared state: fromG2ToA9OrFinished sets it, backToF1 clears
 * it, and it decides whether the flow finishes. Back actions registered with addBack lead into
 * backToF1 or backToA9, which re-enter the same chain.
 */
package com.brisatra.core.flow.coordinators.flowG

import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.controller.FragmentDefinition

class GFlowCoordinator(
    val flowController: FlowController
) {

    fun fromG2ToA9OrFinished() {
        // A flagged scan or an already active capture ends the flow; for example, a second call
        // with no backToF1 in between finishes.
        if (BrisatraData.ScanState.flagged || BrisatraData.CaptureState.active) {
            flowController.finishBrisatra()
        } else {
            // Set before A9 is shown, so a repeated entry finishes instead of starting over.
            BrisatraData.CaptureState.active = true
            flowController.showFragment(
                fragmentDefinition = FragmentDefinition.A9,
                animation = AnimationDirection.LEFT,
                flowFinishedAction = { fromA9ToCx() }
            )

            flowController.addBack(
                name = "F1",
                action = { backToF1() }
            )
        }
    }

    fun fromA9ToCx() {
        flowController.addBack(
            name = "A9",
            action = { backToA9()}
        )

        flowController.showWithFinishAction(
            flowFinishedAction = { fromC3ToF1() }
        )
    }

    /**
     * Each call flips the side, so two back presses return to the side the capture started on.
     */
    fun backToA9() {
        // Continue with the other side of the document
        BrisatraData.CaptureState.side = BrisatraData.CaptureState.side.opposite()
        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.A9,
            animation = AnimationDirection.RIGHT,
            flowFinishedAction = { fromA9ToCx() }
        )
    }

    fun fromC3ToF1() {
        flowController.addBack(
            name = "A9",
            action = { backToA9() }
        )

        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.F1,
            animation = AnimationDirection.LEFT
        )
    }

    fun backToF1() {
        BrisatraData.CaptureState.active = false
        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.F1,
            animation = AnimationDirection.RIGHT,
            flowFinishedAction = { fromG2ToA9OrFinished() }
        )
    }
}
