/*
 * Holds the views of a panel with a close icon, a content area and a primary button, and gives its
 * ConstraintLayout root to callers as the binding's root view.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton;

public final class ButtonPanelBinding implements ViewBinding {
    @NonNull
    public final ImageButton closeIcon;

    @NonNull
    public final ConstraintLayout contentContainer;

    @NonNull
    public final BrisatraButton primaryButton;

    @NonNull
    public final ConstraintLayout root;

    /**
     * Takes views the caller has already found and looks nothing up; rootView becomes the value
     * getRoot returns, and contentContainer shares its type, so swapping those two still compiles.
     */
    public ButtonPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentContainer,
                              @NonNull ImageButton closeIcon, @NonNull BrisatraButton primaryButton) {
        this.root = rootView;
        this.contentContainer = contentContainer;
        this.closeIcon = closeIcon;
        this.primaryButton = primaryButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
