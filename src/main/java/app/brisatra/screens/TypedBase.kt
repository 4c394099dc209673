/*
 * Base fragment setting parentFragmentClass to DocumentPickerFragment for its subclasses.
 */
package app.brisatra.screens

import kotlin.reflect.KClass

abstract class TypedBase : BrisatraBaseFragment() {
    override val parentFragmentClass: KClass<DocumentPickerFragment> = DocumentPickerFragment::class
}
