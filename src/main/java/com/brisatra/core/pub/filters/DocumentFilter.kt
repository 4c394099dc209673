package com.brisatra.core.pub.filters

import kotlinx.serialization.Serializable

/**
 * Marker interface for all types of document filters.
 */
@Serializable
public sealed interface DocumentFilter {
}
