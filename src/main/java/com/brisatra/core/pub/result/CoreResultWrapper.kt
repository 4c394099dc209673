/*
 * Wraps an API result, internal API result data or a local result in one sealed type, so callers
 * can branch exhaustively with when.
 */
package com.brisatra.core.pub.result

import androidx.annotation.RestrictTo
import com.brisatra.core.result.ApiResultDataInternal

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public sealed class CoreResultWrapper {
    public data class Api(val value: CoreResult) : CoreResultWrapper()
    public data class ApiInternal(val value: ApiResultDataInternal) : CoreResultWrapper()
    public data class Local(val value: LocalCoreResult) : CoreResultWrapper()
}
