package app.brisatra.screens;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

/**
 * Binding for a LinearLayout holding a secondary BrisatraButton and a primary
 * BrisatraPositiveButton; getRoot returns the layout, and every field is non-null as constructed.
 */
public final class DualButtonBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final BrisatraButton secondaryButton;

    @NonNull
    public final BrisatraPositiveButton primaryButton;

    public DualButtonBinding(@NonNull LinearLayout rootLayout, @NonNull BrisatraButton secondaryButton, @NonNull BrisatraPositiveButton primaryButton) {
        this.rootLayout = rootLayout;
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }
}
