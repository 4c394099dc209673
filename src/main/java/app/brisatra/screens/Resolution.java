/*
 * Immutable width and height with a float aspect ratio fixed at construction. A zero height yields
 * Infinity, or NaN when both values are zero, rather than an exception.
 */
package app.brisatra.screens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Resolution {
    public final int width;
    public final int height;

    public final float aspectRatio;

    public Resolution(int w, int h) {
        this.width = w;
        this.height = h;
        this.aspectRatio = (float) w / (float) h;
    }

    @NotNull
    public String toString() {
        return width + ", " + height;
    }

    public boolean equals(@Nullable Object other) {
        if (!(other instanceof Resolution)) {
            return false;
        } else {
            Resolution that = (Resolution) other;
            return that.width == this.width && that.height == this.height;
        }
    }

    public int hashCode() {
        // Parses the two decimal strings joined together; for example, 1920 and 1080 give
        // 19201080. Equal sizes hash equally, but a joined value above Integer.MAX_VALUE or a
        // negative height throws NumberFormatException.
        return Integer.parseInt(String.valueOf(width) + height);
    }
}
