package app.brisatra.screens

import android.os.Bundle
import android.view.View
import kotlin.reflect.KClass

abstract class BaseChildFragment : BaseFragment(),
    DocumentListAdapter2.ItemClickListener
{
    override val parentFragmentClass: KClass<BaseEFragment> = BaseEFragment::class

    lateinit var parentEFragment: BaseEFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException unless this fragment is hosted as a child of a BaseEFragment.
        parentEFragment = parentFragment as BaseEFragment
    }
}
