package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.flow.views.BrisatraParentFragment

/**
 * Child fragments are placed into fragmentWaitContainer.
 */
internal class WaitFragment : BrisatraParentFragment() {

    override val containerId: Int get() = R.id.fragmentWaitContainer

    /**
     * Metoda vytvori view hierarchiu z layoutu fragment_base_wait s kontajnerom fragmentu
     * (fragmentWaitContainer), ProgressBar-om (indeterminateBar) a textom (progress_circular_subject)
     *
     * @param inflater slúži na nafukovanie rozloženia v onCreate()
     * @param container predstavuje rodičovské zobrazenie, do ktorého by malo byť vložené fragmentové rozloženie
     * @param savedInstanceState Ak je tento fragment rekonštruovaný z predchádzajúceho stavu, toto je Pakkage obsahujúci údaje uložené v predchádzajúcom čase
     *
     * @return korenove view typu [ConstraintLayout]
     * @throws NullPointerException ak v layoute chyba niektore z potrebnych views
     *
     * @see RootLayoutBinding
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_base_wait, container, false)
        // missingId always holds the next view being checked. When one lookup fails, it names the
        // first view that is absent.
        var missingId = R.id.fragmentWaitContainer
        if (ViewBindings.findChildViewById<FrameLayout>(rootView, missingId) != null) {
            // Throws ClassCastException if the layout root is not a ConstraintLayout.
            val rootLayout = rootView as ConstraintLayout
            missingId = R.id.indeterminateBar
            if (ViewBindings.findChildViewById<ProgressBar>(rootView, missingId) != null) {
                missingId = R.id.progress_circular_subject
                if (ViewBindings.findChildViewById<TextView>(rootView, missingId) != null) {
                    val binding = RootLayoutBinding(rootLayout)
                    return binding.root
                }
            }
        }
        // The resource name, not the raw integer id, goes into the message so the missing view can
        // be identified.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
