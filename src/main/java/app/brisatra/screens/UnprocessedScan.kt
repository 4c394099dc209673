/*
 * Pairs a full bitmap with its FrameResult and an optional MrzPrefix.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.RectF
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.internal.Side

data class UnprocessedScan(
    val full: Bitmap,
    val recognition: FrameResult,
    val mrzPrefix: MrzPrefix? = null
) {
    /**
     * Both constructors build the FrameResult with an empty string, the side's name, 100f and the
     * given rect, leaving mrzPrefix null.
     */
    constructor(image: Bitmap, side: Side, document: Document, f: RectF?) : this(
        image,
        FrameResult(String.EMPTY, side.name, document, 100f, f)
    )

    constructor(image: Bitmap, side: Side, f: RectF?) : this(
        image,
        FrameResult(String.EMPTY, side.name, null, 100f, f)
    )
}
