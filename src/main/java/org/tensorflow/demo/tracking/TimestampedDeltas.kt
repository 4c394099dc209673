/*
 * Bundles a long timestamp with a byte array as one value.
 */
package org.tensorflow.demo.tracking

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class TimestampedDeltas(val timestamp: Long, val deltas: ByteArray)
