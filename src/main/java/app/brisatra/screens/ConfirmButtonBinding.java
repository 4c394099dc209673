package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

/**
 * View binding for a ConstraintLayout holding one positive button; getRoot returns the layout, not
 * the button.
 */
public final class ConfirmButtonBinding implements ViewBinding {
    @NonNull
    public final BrisatraPositiveButton positiveButton;

    @NonNull
    public final ConstraintLayout root;

    public ConfirmButtonBinding(@NonNull ConstraintLayout rootView, @NonNull BrisatraPositiveButton positiveButton) {
        this.root = rootView;
        this.positiveButton = positiveButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
