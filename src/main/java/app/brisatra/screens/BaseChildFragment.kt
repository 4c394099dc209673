package app.brisatra.screens

import android.os.Bundle
import android.view.View
import kotlin.reflect.KClass

abstract class BaseChildFragment : BrisatraBaseFragment(),
    FilterableListAdapter.ItemClickListener
{
    override val parentFragmentClass: KClass<DocumentFragment> = DocumentFragment::class

    lateinit var parentEFragment: DocumentFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException unless this fragment is hosted as a child of a DocumentFragment.
        parentEFragment = parentFragment as DocumentFragment
    }
}
