package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

/**
 * View-model base of CallbackPairEvent; it adds no members.
 */
public abstract class BaseEvent extends ViewModel {}
