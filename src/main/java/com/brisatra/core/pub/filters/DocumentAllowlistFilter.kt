package com.brisatra.core.pub.filters

import kotlinx.serialization.Serializable

/**
 * Filter representation to allow particular document country codes.
 */
@Serializable
public class DocumentAllowlistFilter(public var countryCodes: List<String>) : DocumentFilter
