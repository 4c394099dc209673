package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

/**
 * View-model base of ToggleActions; it adds no members.
 */
public abstract class ToggleActionBase extends ViewModel {}
