/*
 * Wraps a fragment's setTextBoxHeight as an (Int) -> Unit function.
 */
package com.brisatra.core.flow.views.flowC

private class TextBoxHeightReference(private val fragment: BaseCFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fragment.setTextBoxHeight(p1)
    }

}
