package app.brisatra.screens;

import androidx.lifecycle.ViewModel;

/**
 * View-model base of ClickActionHolder; it adds no members.
 */
public abstract class ClickActionBase extends ViewModel {}
