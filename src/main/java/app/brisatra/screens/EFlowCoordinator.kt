/*
 * Wraps one FlowController and exposes it as a read-only property.
 */
package app.brisatra.screens

import com.brisatra.core.flow.controller.FlowController

class EFlowCoordinator(val flowController: FlowController)
