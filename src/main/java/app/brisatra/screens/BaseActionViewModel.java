package app.brisatra.screens;

/**
 * Declares nothing itself; subclasses still owe onStart and onStop.
 */
public abstract class BaseActionViewModel extends ActionViewModel {
}
