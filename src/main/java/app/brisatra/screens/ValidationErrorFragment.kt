/*
 * Shows the outcome of a failed validation: the scanned image, a list of error messages and a
 * retry button. onCreateView inflates the layout, checks four required views, and keeps three of
 * them with the root in a DocumentListBinding. onViewCreated then obtains the ClickActionHolder,
 * wires the button to it, and fills the list from the configured validators. onDestroyView clears
 * the binding, so all code that reads it runs between those calls.
 */
package app.brisatra.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.core.pub.validators.ValidatorInterface

public class ValidationErrorFragment: SecondaryRuleBase() {

    private var validationBinding: DocumentListBinding? = null
    private lateinit var viewModel: ClickActionHolder
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_h2, container, false)
        val button = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, R.id.retry_scanning_button)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.retry_scanning_button))
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.validation_error_recycler_view)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.validation_error_recycler_view))


        val imageView=ViewBindings.findChildViewById<ImageView>(view, R.id.wrong_scan)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.wrong_scan))
        // wrong_scan_ic must be present, but it is not kept in the binding.
        ViewBindings.findChildViewById<ImageView>(view, R.id.wrong_scan_ic)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.wrong_scan_ic))

        val layout = view as FrameLayout
        validationBinding =
            DocumentListBinding(
                layout,
                button,
                recyclerView,
                imageView,
            )

        return layout
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The holder comes from ViewModelFactories and is scoped to this fragment. The retry
        // button runs whatever callback is held in its onClick.
        viewModel =
            ViewModelProvider(this, ViewModelFactories.getViewModelFactory())
                .get(ClickActionHolder::class.java)

        // With no pending scan, a null bitmap is passed.
        validationBinding?.imageView?.setImageBitmap(BrisatraData.ScanState.pending?.full)

        validationBinding?.positiveButton?.setOnClickListener {
            // A null onClick makes the tap do nothing.
            viewModel.onClick?.invoke()
        }

        val linearLayoutManager = LinearLayoutManager(context)

        validationBinding?.recyclerView?.layoutManager = linearLayoutManager
        // A ValidationChain gives one message per failure, and a single validator gives its own
        // message. Any other value, including null, gives one fixed fallback string. The cast
        // throws ClassCastException if any failure is not a ValidatorInterface.
        val listOfValidations =
            when(val v: Any? = BrisatraData.App.config.allValidators ){
                is  ValidationChain -> {v.failures.map{
                    (it as ValidatorInterface).invalidMessage
                }.toList()}
                is  ValidatorInterface -> {listOf(v.invalidMessage)}
                else -> {listOf("Default error message")}
            }

        validationBinding?.recyclerView?.adapter = ErrorListAdapter(listOfValidations)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.validationBinding = null

    }

}
