package app.brisatra.screens

import kotlin.reflect.KClass

/**
 * Pins the parent fragment class to ScreenGFragment; subclasses cannot override this.
 */
abstract class PrimaryRuleBase : BaseScreenFragment() {
    val typeClass: KClass<ScreenGFragment> = ScreenGFragment::class
    final override fun getParentFragmentClass() = typeClass
}
