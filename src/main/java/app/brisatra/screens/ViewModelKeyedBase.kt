/*
 * Fragment base whose parent fragment class is fixed to DrawingFragment by a final override.
 */
package app.brisatra.screens

import kotlin.reflect.KClass

public abstract class ViewModelKeyedBase : BrisatraBaseFragment() {
    val parentClass: KClass<DrawingFragment> = DrawingFragment::class

    final override val parentFragmentClass: KClass<DrawingFragment>
        get() = parentClass
}
