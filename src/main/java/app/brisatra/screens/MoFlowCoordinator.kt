package app.brisatra.screens

import com.brisatra.core.flow.controller.FlowController

/**
 * Holds the FlowController it was created with and has no behavior of its own.
 */
class MoFlowCoordinator(val flowController: FlowController)
