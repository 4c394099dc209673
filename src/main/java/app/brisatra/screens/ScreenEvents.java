package app.brisatra.screens;

/**
 * Combines the detection, message and capture callback interfaces; adds nothing.
 */
public interface ScreenEvents extends DetectionCallback, MessageListener, CaptureCallbacks {
}
