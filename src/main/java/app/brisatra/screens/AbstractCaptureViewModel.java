package app.brisatra.screens;

/**
 * Adds no members; onStart and onStop stay abstract for subclasses.
 */
public abstract class AbstractCaptureViewModel extends ActionViewModel {
}
