/*
 * Binds a layout whose only bound view is its ConstraintLayout root, so getRoot returns exactly
 * what the constructor received.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class RootLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    public RootLayoutBinding(@NonNull ConstraintLayout rootView) {
        this.root = rootView;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
