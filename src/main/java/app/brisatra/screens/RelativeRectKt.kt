package app.brisatra.screens

import android.graphics.Rect
import kotlin.math.roundToInt

/**
 * Zone fractions scale by the given rect and offset from its origin. With position (100, 200, 500,
 * 400) and zone x 0.1, y 0.2, width 0.5, height 0.5, the result is (140, 240, 340, 340).
 */
fun DocumentZone.toRect(position: Rect) =
    Rect(
      position.left + (x * position.width()).roundToInt(),
      position.top + (y * position.height()).roundToInt(),
      (x * position.width()).roundToInt() + (position.left + (width * position.width()).roundToInt()),
      (y * position.height()).roundToInt() + (position.top + (height * position.height()).roundToInt())
    )
