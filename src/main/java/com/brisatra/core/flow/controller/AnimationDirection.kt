/*
 * Enumerates four movement directions plus NONE for flow animations.
 */
package com.brisatra.core.flow.controller

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
enum class AnimationDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN,
    NONE
}
