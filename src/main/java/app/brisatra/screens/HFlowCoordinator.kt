/*
 * Holds a FlowController as a public property, with no other behaviour.
 */
package app.brisatra.screens

import com.brisatra.core.flow.controller.FlowController

class HFlowCoordinator(val flowController: FlowController)
