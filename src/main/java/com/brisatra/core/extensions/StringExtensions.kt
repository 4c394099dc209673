package com.brisatra.core.extensions

import java.security.MessageDigest

val String.Companion.EMPTY: String
    get() = ""

/**
 * Lower-case hex SHA-256 of the UTF-8 text (ImageLoadTask names its cache files with it).
 */
fun String.sha256(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }
