package app.brisatra.screens;

/**
 * Adds nothing to ActionViewModel; concrete subclasses must implement onStart and onStop.
 */
public abstract class AbstractStateViewModel extends ActionViewModel {
}
