/*
 * Exception whose message, unless a caller passes one, reports that no document classifier exists
 * for the chosen country.
 */
package com.brisatra.core.pub.exceptions

public class ConfigurationError(
    override val message: String = "No document classifier found for chosen country"
) : Exception()
