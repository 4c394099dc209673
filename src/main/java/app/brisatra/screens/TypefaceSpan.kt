/*
 * Span that gives covered text one fixed typeface when it is both measured and drawn, so layout
 * and rendering agree.
 */
package app.brisatra.screens

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(val typeface: Typeface) :
    MetricAffectingSpan() {

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = typeface
    }
}
