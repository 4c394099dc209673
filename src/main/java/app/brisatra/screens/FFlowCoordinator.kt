/*
 * Holds the FlowController passed at construction as a read-only property and adds no behavior of
 * its own.
 */
package app.brisatra.screens

import com.brisatra.core.flow.controller.FlowController

class FFlowCoordinator(val flowController: FlowController) {}
