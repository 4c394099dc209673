/*
 * Feeds a RecyclerView with one row per document plus, when the manual flow is enabled, one
 * trailing row holding a button. Binding a document row sizes its preview, sets the type text and
 * starts an ImageLoadTask for the document's sample front image with a DocumentImageCallback. The
 * callback writes a result back only if the row's tag still equals the position the load was
 * started for, which is how stale loads on recycled rows are dropped. Failures are posted through
 * the handler, by default on the main looper, before the row shows a not-found image.
 */
package app.brisatra.screens

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.R
import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.withRoundedCorners

class DocumentListAdapter(
    private val context: Context,
    private val documents: List<Document>,
    private val handler: Handler
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Uses the context's main looper, so failure handling runs on the UI thread.
     */
    constructor(context: Context, documents: List<Document>) :
            this(context, documents, Handler(context.mainLooper))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DocumentViewHolder) {
            // The integer division runs first. At 1080 px wide, 1080 / 3 * 2 = 720, and
            // subtracting a bottom-zone padding of, say, 48 px gives 672 px.
            holder.previewImage?.layoutParams?.width =
                Resources.getSystem().displayMetrics.widthPixels / 3 * 2 - ResourceUtils.getDimension(
                    context,
                    R.dimen.default_bottom_zone_padding
                ).toInt()
            holder.previewImage?.layoutParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            holder.typeText?.text = documents[position].describeType(context)
            // The tag is the row's position, set at bind time so a recycled row or a failed image
            // load never leaves another row's index on it.
            holder.itemView.tag = position
            // A recycled row drops the first document's highlight until its own image loads.
            holder.itemView.background = null
            val callback = DocumentImageCallback(holder, this, position)
            // Each bind starts a fresh load. Earlier loads for the same row still complete but are
            // discarded by the tag check.
            ImageLoadTask(context.cacheDir, callback, true)
                .execute(documents[position].sampleFront)
        } else if (holder is OtherDocumentViewHolder) {
            // -1 can never equal a document position, so no document image load matches this row.
            holder.itemView.tag = -1
            holder.modelButton?.layoutParams?.width =
                Resources.getSystem().displayMetrics.widthPixels / 2
            holder.modelButton?.layoutParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
    }

    override fun getItemCount(): Int {
        // With the flag off the count equals documents.size, so the trailing-row position is never
        // requested.
        return documents.size + if(BrisatraData.App.config.enableManualFlow) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // View types are layout ids. Index documents.size, one past the last document, is the
        // trailing row; with 3 documents that is position 3.
        return if (position == documents.size) R.layout.brisatra_list_item
        else R.layout.row_document
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than row_document, including the brisatra_list_item key, inflates the
        // other-document row.
        if (viewType == R.layout.row_document) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_document, parent, false)
            return DocumentViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_other_document, parent, false)
        return OtherDocumentViewHolder(view)
    }

    class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null for an id absent from the row, and every use goes through ?.,
         * so a missing view is skipped.
         */
        val typeText: TextView?
        val previewImage: ImageView?
        val progressBar: ProgressBar?

        init {
            typeText = itemView.findViewById(R.id.document_type)
            val parentLayout = itemView.findViewById<LinearLayout>(R.id.document_holder)
            previewImage = itemView.findViewById(R.id.document_preview)
            progressBar = itemView.findViewById(R.id.progress_loader)
        }
    }

    class OtherDocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val modelButton: Button?

        init {
            modelButton = itemView.findViewById(R.id.other_model_button)
        }
    }

    /**
     * position is captured at bind time and compared against the row's current tag when the load
     * finishes.
     */
    class DocumentImageCallback(
        private val holder: RecyclerView.ViewHolder,
        private val adapter: DocumentListAdapter,
        val position: Int
    ) : ResultCallback<Bitmap> {
        override fun onFailure(e: Exception) {
            adapter.handler.post {
                // A row bound to another position since the load began is left to that load.
                if (holder.itemView.tag == position) showNotFound(holder, adapter)
            }
        }

        override fun onSuccess(result: Bitmap) {
            // For example, a row bound to position 2 and rebound to 9 before the image arrives has
            // tag 9, so the image for 2 is dropped.
            if (holder.itemView.tag != position) return
            // The cast holds because callbacks are created only in the DocumentViewHolder branch
            // of onBindViewHolder.
            val adapterHolder = holder as DocumentViewHolder
            adapterHolder.previewImage?.setImageBitmap(result.withRoundedCorners(
                ResourceUtils.getDimension(
                    adapter.context,
                    R.dimen.static_document_border_radius
                ).toInt()
            ))
            adapterHolder.progressBar?.visibility = View.GONE
            adapterHolder.previewImage?.visibility = View.VISIBLE
            // Only the first document's row gets the highlight background, and only after its
            // image loads.
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.brisatra_image_highlight)
            }
        }

        companion object {
            /**
             * Replaces the spinner with a not-found image, leaving the row in the same visible
             * state as a successful load.
             */
            private fun showNotFound(holder: RecyclerView.ViewHolder, adapter: DocumentListAdapter) {
                val adapterHolder = holder as DocumentViewHolder
                adapterHolder.previewImage?.setImageDrawable(
                    ResourceUtils.getDrawable(
                        adapter.context,
                        R.drawable.ic_document_not_found
                    )
                )
                adapterHolder.progressBar?.visibility = View.GONE
                adapterHolder.previewImage?.visibility = View.VISIBLE
            }
        }
    }
}
