package app.brisatra.screens

import com.brisatra.core.flow.controller.FlowController

/**
 * Holds one FlowController, fixed at construction.
 */
class FlowControllerHolder(val flowController: FlowController) {}
