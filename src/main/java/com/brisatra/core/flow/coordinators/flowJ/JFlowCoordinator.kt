/*
 * Routes a flow out of FragmentDefinition.J1 through flowController: both fromJ1 entry methods
 * call popBack for J1, then show C3 with a completion callback that either finishes, continues to
 * A9, or moves to F1. From A9, completion goes through fromA9ToCx to C3 and then to
 * finishBrisatra, while the registered back action reopens A9 through backToA9.
 */
package com.brisatra.core.flow.coordinators.flowJ

import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.controller.FragmentDefinition

class JFlowCoordinator(private val flowController: FlowController) {

    fun fromJ1ToCx(scanFinished: Boolean) {

        flowController.popBack(
            fragmentDefinition = FragmentDefinition.J1,
        )

        // When requireNfcWhenAvailable is set, the flow finishes here without showing C3, whatever
        // scanFinished is.
        if (BrisatraData.App.config.requireNfcWhenAvailable) {
            flowController.finishBrisatra()
            return
        }


        // With scanFinished true, C3's completion finishes the flow; with false it continues to A9
        // through fromC3ToA9.
        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.C3,
            animation = AnimationDirection.LEFT,
            flowFinishedAction = if (scanFinished) flowController::finishBrisatra else ::fromC3ToA9
        )
    }

    /**
     * Skips the requireNfcWhenAvailable check and sends C3's completion to F1.
     */
    fun fromJ1ToCxModelMissing() {
        flowController.popBack(
            fragmentDefinition = FragmentDefinition.J1
        )

        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.C3,
            animation = AnimationDirection.LEFT,
            flowFinishedAction = ::fromC3ToF1
        )
    }

    fun fromA9ToCx() {
        flowController.addBack(
            name = "A9",
            action = ::backToA9
        )

        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.C3,
            animation = AnimationDirection.LEFT,
            flowFinishedAction = flowController::finishBrisatra
        )
    }

    fun backToA9() {
        // Continue with the other side of the document
        BrisatraData.CaptureState.side = BrisatraData.CaptureState.side.opposite()
        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.A9,
            animation = AnimationDirection.RIGHT,
            flowFinishedAction = ::fromA9ToCx
        )
    }

    fun fromC3ToA9() {
        // Calls popBack for J1 again, and also for PRE_J1, before A9 is shown.
        flowController.popBack(FragmentDefinition.J1)

        flowController.popBack(FragmentDefinition.PRE_J1)

        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.A9,
            animation = AnimationDirection.LEFT,
            flowFinishedAction = ::fromA9ToCx
        )
    }

    fun fromC3ToF1() {
        flowController.showFragment(
            fragmentDefinition = FragmentDefinition.F1,
            animation = AnimationDirection.LEFT
        )
    }
}
