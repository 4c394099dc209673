/*
 * Runs once the masking-template load finishes: a clean finish with no templates fires
 * onStateChange(true), while a failure or any loaded template fires onToggle with whether the
 * document has exactly one side.
 */
package com.brisatra.core.flow.views.flowJ.j1

import app.brisatra.screens.Document
import app.brisatra.screens.ToggleActions
import app.brisatra.screens.countSides

internal class CroppingCheckCallback(
    private val maskingTemplates: ArrayList<Any>,
    private val toggleActions: ToggleActions,
    private val document: Document
) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        if (throwable == null && maskingTemplates.isEmpty())
            toggleActions.onStateChange?.invoke(true)
        else
            toggleActions.onToggle?.invoke(document.countSides() == 1)
    }
}
