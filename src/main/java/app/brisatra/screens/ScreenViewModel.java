/*
 * An empty abstract ViewModel base; CallbackViewModel extends it.
 */
package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

public abstract class ScreenViewModel extends ViewModel {
}
