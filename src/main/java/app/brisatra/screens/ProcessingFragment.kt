package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brisatra.core.R
import kotlin.reflect.KClass

/**
 * Shows only the wait layout. It must be hosted by a WaitFragment.
 */
internal class ProcessingFragment : BrisatraBaseFragment() {

    override val parentFragmentClass: KClass<WaitFragment>
        get() = WaitFragment::class

    private lateinit var parentWaitFragment: WaitFragment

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
        // Throws ClassCastException if the parent is not a WaitFragment.
        parentWaitFragment = parentFragment as WaitFragment
    }
}
