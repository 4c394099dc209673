/*
 * Instruction screen that loads an HTTPS page into a WebView with positive and negative buttons
 * below it. onCreateView builds the binding, and onViewCreated sets the title and buttons before
 * loading the page. Clicks forward to the inherited screenViewModel's positive or negative action.
 * The binding is cleared when the view is destroyed.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.brisatra.core.R
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import com.brisatra.core.utils.InternetHelper
import java.net.MalformedURLException
import java.net.URL

/**
 * The URL can be swapped after construction, because it is read only in onViewCreated.
 */
class InstructionWebFragment(var url: URL = URL("https://www.docscanner.example/en/support/supported-documents/")) :
    InstructionVideoFragment() {

    var binding: WebContentBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_custom_web, container, false)

        val bottomLayout = ViewBindings.findChildViewById<LinearLayoutCompat>(root, R.id.bottomLayout)
        val webView = ViewBindings.findChildViewById<WebView>(root, R.id.custom_web)
        val negativeButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(root, R.id.negative_button)
        val positiveButton = ViewBindings.findChildViewById<BrisatraPositiveButton>(root, R.id.positive_button)

        // A missing view fails fast with a NullPointerException that names the first absent ID by
        // its resource name.
        if (bottomLayout == null || webView == null || negativeButton == null || positiveButton == null) {
            // Report the first view that could not be found
            val missingViewId = when {
                bottomLayout == null -> R.id.bottomLayout
                webView == null -> R.id.custom_web
                negativeButton == null -> R.id.negative_button
                else -> R.id.positive_button
            }
            val missingId = root.resources.getResourceName(missingViewId)
            throw NullPointerException("Missing required view with ID: $missingId")
        }

        // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
        binding = WebContentBinding(
            /* root = */ root as ConstraintLayout,
            /* webView = */ webView,
            /* cancelButton = */ negativeButton,
            /* confirmButton = */ positiveButton
        )

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(titleText ?: String.EMPTY)

        bindButtons()
        updateNegativeButton()

        // When the helper returns true, the page is not loaded at all.
        if (!InternetHelper.showNoInternetDialogWhenNeeded(context, this)) {
            if (!URLUtil.isValidUrl(url.toString()) ||
                !URLUtil.isHttpsUrl(url.toString())
            ) throw MalformedURLException("The URL should start with https")
            binding?.webView?.apply {
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webViewClient = WebViewClient()
                loadUrl(this@InstructionWebFragment.url.toString())
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once null, every binding?. call becomes a no-op until the view is created again.
        binding = null
    }

    private fun onPositiveClick(view: View) {
        screenViewModel?.onPositiveAction()
    }

    private fun onNegativeClick(view: View) {
        screenViewModel?.onNegativeAction()
    }

    fun bindButtons() {
        binding?.confirmButton?.setText(bodyText)
        binding?.confirmButton?.setOnClickListener(::onPositiveClick)
    }

    fun updateNegativeButton() {
        // The MRZ scan flow check comes first, so that screen never shows the cancel button even
        // when a label is set; other screens show it only for a non-empty label.
        when {
            instructionScreenId == InstructionScreenId.MrzScanFlowInstruction -> {
                binding?.cancelButton?.visibility = View.GONE
            }

            !actionText.isNullOrEmpty() -> {
                binding?.cancelButton?.visibility = View.VISIBLE
                binding?.cancelButton?.setOnClickListener(::onNegativeClick)
                binding?.cancelButton?.text = actionText
            }

            else -> {
                binding?.cancelButton?.visibility = View.GONE
            }
        }
    }


}
