package app.brisatra.screens

import androidx.fragment.app.Fragment
import com.brisatra.core.flow.views.BrisatraParentFragment
import kotlin.reflect.KClass

abstract class BrisatraBaseFragment : Fragment() {

    /**
     * Does nothing by default. Subclasses override it to react to a reset.
     */
    open fun onNavigationReset() {}

    /**
     * Each subclass returns the BrisatraParentFragment type associated with it.
     */
    abstract val parentFragmentClass: KClass<out BrisatraParentFragment>
}
