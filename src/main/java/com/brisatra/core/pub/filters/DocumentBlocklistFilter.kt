package com.brisatra.core.pub.filters

import kotlinx.serialization.Serializable

/**
 * Filter representation to deny particular document country codes.
 */
@Serializable
public class DocumentBlocklistFilter(public var countryCodes: List<String>) : DocumentFilter
