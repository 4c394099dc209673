/*
 * Empty abstract ViewModel base that adds nothing to androidx ViewModel.
 */
package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

public abstract class ScopedViewModel extends ViewModel {}
