/*
 * Turns scan results into what the i-intel upload sends: bitmaps become downscaled PNG data URIs,
 * and four-corner polygons become ROIs with coordinates relative to the image size. For example,
 * the corner (540, 960) on a 1080x1920 image maps to (0.5, 0.5). The polygon needs at least four
 * points.
 */
package com.brisatra.core.api.iintel

import android.graphics.Bitmap
import android.util.Base64
import androidx.annotation.RestrictTo
import app.brisatra.screens.BitmapDownscaler
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import java.io.ByteArrayOutputStream

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal fun imageToBase64(image: Bitmap): String {
    val image = BitmapDownscaler.downscaleBitmap(image)
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect.
    image.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val imageBytes = stream.toByteArray()
    // NO_WRAP keeps the Base64 text on one line, so the data URI contains no line breaks.
    val encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    return "data:image/png;base64," + encodedImage
}

// Corner points normalised to the image size
internal fun Polygon.polygonToRoi(width: Int, height: Int) = Roi(
    x1 = this[0].x / width.toFloat(),
    y1 = this[0].y / height.toFloat(),
    x2 = this[1].x / width.toFloat(),
    y2 = this[1].y / height.toFloat(),
    x3 = this[2].x / width.toFloat(),
    y3 = this[2].y / height.toFloat(),
    x4 = this[3].x / width.toFloat(),
    y4 = this[3].y / height.toFloat()
)
