/*
 * Base fragment whose parentFragmentClass is fixed to ScreenHFragment for every subclass.
 */
package app.brisatra.screens

import kotlin.reflect.KClass

abstract class SecondaryRuleBase : BrisatraBaseFragment() {
    val typeClass: KClass<ScreenHFragment> = ScreenHFragment::class
    final override val parentFragmentClass get() = typeClass
}
