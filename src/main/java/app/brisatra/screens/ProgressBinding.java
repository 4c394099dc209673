/*
 * Holds a single progress bar in a FrameLayout root, which getRoot returns for attaching to a
 * screen.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ProgressBinding implements ViewBinding {
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout root;

    /**
     * Stores the given views without lookup or null checks.
     */
    public ProgressBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar) {
        this.root = rootView;
        this.progressBar = progressBar;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
