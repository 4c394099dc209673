/*
 * Base fragment whose parentFragmentClass is fixed to ScreenGFragment for every subclass.
 */
package app.brisatra.screens

import kotlin.reflect.KClass

abstract class PrimaryRuleBase : BrisatraBaseFragment() {
    val typeClass: KClass<ScreenGFragment> = ScreenGFragment::class
    final override val parentFragmentClass get() = typeClass
}
