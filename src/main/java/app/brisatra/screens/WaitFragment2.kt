package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brisatra.core.R
import kotlin.reflect.KClass

/**
 * Shows only the wait layout. It must be hosted by a BaseWaitFragment.
 */
internal class WaitFragment2 : BrisatraBaseFragment() {

    override fun parentFragmentClass(): KClass<BaseWaitFragment> {
        return BaseWaitFragment::class
    }

    private lateinit var parentCFragment: BaseWaitFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the parent is not a BaseWaitFragment.
        parentCFragment = parentFragment as BaseWaitFragment
    }
}
