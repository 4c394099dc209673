/*
 * Keeps the fetched documents in the app-wide data, keyed by uuid. Failures are only logged, so
 * the earlier map stays in place.
 */
package app.brisatra.screens

import com.brisatra.core.BrisatraData
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.pub.Brisatra

class DocumentsCallback : ResultCallback<List<Document>> {
    override fun onSuccess(result: List<Document>) {
        // Documents with no uuid all share the String.EMPTY key, and if keys repeat, toMap keeps
        // only the last document.
        val documentsData = result.map { (it.uuid ?: String.EMPTY) to it }
        BrisatraData.App.documents = documentsData.toMap().toMutableMap()
    }

    override fun onFailure(e: Exception) {
        Brisatra.logger?.log(e)
    }
}
