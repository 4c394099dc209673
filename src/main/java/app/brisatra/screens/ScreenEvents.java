package app.brisatra.screens;

/**
 * Combines the screen, flow and step event handler interfaces; adds nothing.
 */
public interface ScreenEvents extends ScreenEventHandler, FlowEventHandler, StepEventHandler {
}
