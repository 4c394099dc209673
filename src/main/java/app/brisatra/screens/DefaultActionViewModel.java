package app.brisatra.screens;

/**
 * Fulfils ActionViewModel with onStart and onStop doing nothing.
 */
public final class DefaultActionViewModel extends ActionViewModel {
  @Override
  public final void onStop() {
  }

  @Override
  public final void onStart() {
  }
}
