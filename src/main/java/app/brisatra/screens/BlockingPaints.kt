/*
 * Builds anti-aliased fill paints in the blocked-field colour, with an opacity given as a fraction
 * from 0 to 1.
 */
package app.brisatra.screens

import android.content.Context
import android.graphics.Paint
import com.brisatra.core.R

internal object BlockingPaints {

    /**
     * The default 0.5 gives (255 * 0.5).toInt() = 127, because toInt truncates.
     */
    fun createBlockingPaint(context: Context) = createBlockingPaint(context, 0.5)

    @JvmStatic
    fun createBlockingPaint(context: Context, alpha: Double) =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setStyle(Paint.Style.FILL)
            color = ResourceUtils.getColor(context, R.color.BrisatraBlockedFieldColor)
            setAlpha((255 * alpha).toInt())
        }
}
