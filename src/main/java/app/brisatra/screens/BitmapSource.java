/*
 * Pairs a replaceable non-null Bitmap with a non-null list of Stroke frames.
 */
package app.brisatra.screens;

import android.graphics.Bitmap;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BitmapSource {
    void setBitmap(@NotNull Bitmap bitmap);

    @NotNull
    Bitmap getBitmap();

    @NotNull
    List<Stroke> getFrames();
}
