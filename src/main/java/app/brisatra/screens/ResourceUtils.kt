package app.brisatra.screens

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

/**
 * Wrapper functions for getting resources.
 */
internal object ResourceUtils {

    /**
     * @param context Context to get color value from
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getColor(context: Context, @ColorRes colorRes: Int): Int {
        // Context.getColor resolves against the theme from API 23. Older versions fall back to the
        // deprecated Resources call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(colorRes)
        } else {
            context.resources.getColor(colorRes)
        }
    }

    /**
     * @param context Context to get drawable from
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? {
        // Same split as getColor. Below API 23 the drawable is loaded without theme attributes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getDrawable(drawableRes)
        } else {
            context.resources.getDrawable(drawableRes)
        }
    }

    /**
     * @param context Context to get dimension value from
     */
    @JvmStatic
    fun getDimension(context: Context, @DimenRes dimenRes: Int): Float =
        context.resources.getDimension(dimenRes)
}
