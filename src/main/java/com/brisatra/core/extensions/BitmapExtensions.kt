/*
 * Extension helpers for rotating, cropping, scaling, corner rounding, OpenCV Mat conversion and
 * diagonal watermarking of a Bitmap. Rotate, crop and rescale build a new bitmap with
 * Bitmap.createBitmap. When recycle is true they recycle the receiver, so callers passing true
 * must stop using the original.
 */
package com.brisatra.core.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import androidx.annotation.RestrictTo

import com.brisatra.core.R
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper

import app.brisatra.screens.ResourceUtils

import org.opencv.android.Utils
import org.opencv.core.Mat

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun Bitmap.rotate(degrees: Float, recycle: Boolean = true): Bitmap {
    // A multiple of 360, such as 720 or -360, returns the receiver itself and skips recycling, so
    // the result may be the input object.
    if (degrees % DEGREES_360 == 0f) {
        return this
    }

    val matrix = Matrix()
    matrix.postRotate(degrees)
    val rotatedBitmap = Bitmap.createBitmap(
        this, 0, 0, width, height,
        matrix, true
    )

    if (recycle) {
        this.recycle()
    }
    return rotatedBitmap
}

fun Bitmap.toMat(): Mat {
    val image = Mat()
    Utils.bitmapToMat(this, image)
    return image
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun Bitmap.withRoundedCorners(radius: Int): Bitmap {
    val output = Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(output)

    val paint = Paint()

    val rect: RectF = RectF(this.rect)

    paint.isAntiAlias = true
    canvas.drawARGB(0, 0, 0, 0)
    paint.color = MASK_COLOR
    // The mask is drawn first, and SRC_IN then keeps source pixels only where the mask is opaque,
    // leaving the corners transparent.
    canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, this.rect, this.rect, paint)

    return output
}

fun Bitmap.crop(rect: Rect, recycle: Boolean = false): Bitmap {
    // Clamps the rectangle to the bitmap: (-10, 5, 120, 50) on a 100x80 bitmap becomes (0, 5, 100,
    // 50), a 100x45 crop, and createBitmap throws if the clamped width or height is not positive.
    val left = max(rect.left, 0)
    val top = max(rect.top, 0)
    val right = min(rect.right, width)
    val bottom = min(rect.bottom, height)

    val correctedRect = Rect(
        left,
        top,
        right,
        bottom
    )

    val croppedBitmap = Bitmap.createBitmap(
        this,
        correctedRect.left,
        correctedRect.top,
        correctedRect.width(),
        correctedRect.height()
    )

    if (recycle) {
        this.recycle()
    }
    return croppedBitmap
}

fun Bitmap.rescale(scaleFactor: Float, recycle: Boolean = false): Bitmap {
    val matrix = Matrix()
    // Scales both axes equally without filtering, so a factor of 0.5 turns 200x100 into 100x50.
    matrix.postScale(scaleFactor, scaleFactor)
    val rescaledBitmap = Bitmap.createBitmap(
        this, 0, 0, width,
        height, matrix, false
    )

    if (recycle) {
        this.recycle()
    }
    return rescaledBitmap
}

fun Bitmap.withWatermark(context: Context): Bitmap? {
    val result = Bitmap.createBitmap(width, height, config)
    val watermark = BrisatraLicenseHelper.brisatraLicense?.restrictions?.watermark ?: String.EMPTY
    val path = Path()
    path.moveTo(0f, height.toFloat()) // Start point (bottom-left)
    path.lineTo(width.toFloat(), 0f) // End point (top-right)
    val pathMeasure = PathMeasure(path, false)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    paint.color = ResourceUtils.getColor(context, R.color.BrisatraPrimaryColor)
    // This gives 30 percent opacity: 255 * 0.3 = 76.5, which rounds to 77.
    paint.alpha = (255 * 0.3).roundToInt()
    // Text size comes from the diagonal length: a 300x400 bitmap has a 500-pixel diagonal, so a
    // 10-character watermark gets size 100.
    paint.textSize = pathMeasure.length / watermark.length * 2
    val textBounds = Rect()
    paint.getTextBounds(watermark, 0, watermark.length, textBounds)
    val canvas = Canvas(result)
    canvas.drawBitmap(this, 0f, 0f, null)
    // The horizontal offset centres the measured text along the diagonal, and a vertical offset of
    // half its height moves the baseline below the path.
    canvas.drawTextOnPath(
        watermark,
        path,
        (pathMeasure.length - textBounds.width()) / 2,
        textBounds.height() / 2f,
        paint
    )
    return result
}

val Bitmap.rect: Rect
    get() {
        return Rect(0, 0, width, height)
    }

// Opaque dark grey (0xFF424242)
private const val MASK_COLOR = -0xbdbdbe
private const val DEGREES_360 = 360
