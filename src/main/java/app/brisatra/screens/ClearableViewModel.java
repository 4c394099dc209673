/*
 * Empty abstract ViewModel base extended by callback holders such as ReusableActions.
 */
package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

public abstract class ClearableViewModel extends ViewModel {
}
