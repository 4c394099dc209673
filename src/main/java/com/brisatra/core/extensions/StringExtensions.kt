package com.brisatra.core.extensions

val String.Companion.EMPTY: String
    get() = ""
