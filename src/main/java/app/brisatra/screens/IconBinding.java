/*
 * Holds one ImageView inside a LinearLayout root, which getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IconBinding implements ViewBinding {
    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout root;

    /**
     * Stores the views found by the caller without any lookup or check of its own.
     */
    public IconBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon) {
        this.root = rootView;
        this.icon = icon;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
