/*
 * Pairs a progress indicator with a status text label under one FrameLayout root, which getRoot
 * returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ProgressMessageBinding implements ViewBinding {
    @NonNull
    public final ProgressBar progressIndicator;

    @NonNull
    public final TextView statusLabel;

    @NonNull
    public final FrameLayout root;

    /**
     * Argument order is root, indicator, label; each has its own type, so a call with the
     * arguments out of order does not compile.
     */
    public ProgressMessageBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressIndicator,
                                  @NonNull TextView statusLabel) {
        this.root = rootView;
        this.progressIndicator = progressIndicator;
        this.statusLabel = statusLabel;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
