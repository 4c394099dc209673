/*
 * Extends ScanHintListener with the calls a detection screen must accept: overlay clearing, color
 * animation and background fades, MRZ drawing controls, lifecycle-style calls (pause, resume,
 * release, reset, flush), scan start and stop, and callbacks for a found document and a detected
 * side. The interface itself imposes no call order.
 */
package app.brisatra.screens;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brisatra.core.detection.drawables.DrawMrz.Companion.MrzColor;
import com.brisatra.core.internal.Side;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DetectionCallback extends ScanHintListener {
    void clearOverlay();

    /**
     * getCropRect and mapBitmapRect may both return null, so callers need a path for when no
     * rectangle is available.
     */
    @Nullable
    Rect getCropRect();

    @Nullable
    RectF mapBitmapRect(@NotNull Bitmap bitmap);

    void animateOverlayColor(int fromColor, int toColor, long duration);

    void finish();

    void fadeBackground(int endColor, long duration, boolean forceAnimation);

    void pause();

    void resume();

    void release();

    void reset();

    void flush();

    void setFrameListener(@NotNull DocumentListener frameListener);

    void setMrzColor(@NotNull MrzColor color);

    void setDrawMrz(boolean draw);

    void startScan();

    void stopScan();

    void onDocumentFound(@NotNull Document document);

    void onSideDetected(@NotNull Document document, @NotNull Side side);
}
