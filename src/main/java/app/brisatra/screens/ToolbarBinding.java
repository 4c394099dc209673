/*
 * Wraps a nested DocumentPickerBinding inside a LinearLayoutCompat root; getRoot returns the outer
 * layout, and toolbarLayout gives access to the included views.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat root;

    @NonNull
    public final DocumentPickerBinding toolbarLayout;

    /**
     * Receives a nested binding that is already built; nothing is inflated here.
     */
    public ToolbarBinding(@NonNull LinearLayoutCompat rootView, @NonNull DocumentPickerBinding toolbarLayout) {
        this.root = rootView;
        this.toolbarLayout = toolbarLayout;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
