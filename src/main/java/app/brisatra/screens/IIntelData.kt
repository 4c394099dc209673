/*
 * Holds an identity document together with its document pages as one value.
 */
package app.brisatra.screens

import com.brisatra.core.api.iintel.DocumentPage
import com.brisatra.core.api.iintel.IdentityDocument

internal data class IIntelData(
    val identityDocument: IdentityDocument,
    val documentPage: List<DocumentPage>
)
