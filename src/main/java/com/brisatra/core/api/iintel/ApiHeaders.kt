/*
 * Holds two header name constants, visible only within this library group.
 */
package com.brisatra.core.api.iintel

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object ApiHeaders {
    const val Identifier = "App-Identifier"
    const val Token = "Token"
}
