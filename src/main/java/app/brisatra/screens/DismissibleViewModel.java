/*
 * Empty abstract ViewModel base shared by DismissAction and ScreenActions.
 */
package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

public abstract class DismissibleViewModel extends ViewModel {
}
