package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

/**
 * Subclasses must implement both; DualActionHandler runs an optional callback for each.
 */
public abstract class ActionViewModel extends ViewModel {
  public abstract void onPositiveAction();
  public abstract void onNegativeAction();
}
