/*
 * Pairs a bitmap with the Polygon that marks where it lies.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon

data class DocumentImage(val image: Bitmap, val position: Polygon)
