package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

/**
 * Subclasses must implement both; DefaultActionViewModel makes them no-ops.
 */
public abstract class ActionViewModel extends ViewModel {
  public abstract void onStop();
  public abstract void onStart();
}
