/*
 * Shows validation error strings in a RecyclerView, one inflated item row per string.
 */
package app.brisatra.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.R

class ErrorListAdapter(private val errors: List<String>) :
  RecyclerView.Adapter<ErrorListAdapter.ErrorViewHolder>() {

  override fun getItemCount(): Int = errors.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErrorViewHolder {
    val view = LayoutInflater
      .from(parent.context)
      .inflate(
        R.layout.validator_error_item,
        parent,
        false
      )
    return ErrorViewHolder(view)
  }

  /**
   * Each row reads "• " plus the error, indexed by position into the list.
   */
  override fun onBindViewHolder(holder: ErrorViewHolder, position: Int) =
    holder.errorText.let { it.text = "\u2022 " + errors[position] }

  class ErrorViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val errorText: TextView = view.findViewById(R.id.validation_error_text)
  }
}
