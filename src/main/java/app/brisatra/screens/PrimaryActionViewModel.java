/*
 * Empty abstract ViewModel base shared by SingleActionViewModel and DualActionViewModel holders.
 */
package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

public abstract class PrimaryActionViewModel extends ViewModel {
}
