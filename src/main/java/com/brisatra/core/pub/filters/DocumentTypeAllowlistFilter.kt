package com.brisatra.core.pub.filters

import com.brisatra.core.DocumentType
import kotlinx.serialization.Serializable

/**
 * Filter holding a list of acceptable document types.
 *
 * @property validDocumentTypes The list of valid document types
 *
 */
@Serializable
class DocumentTypeAllowlistFilter(
    var validDocumentTypes: List<DocumentType>
) : DocumentFilter
