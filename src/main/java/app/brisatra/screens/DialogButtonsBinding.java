/*
 * Holds a dialog's positive button and negative outline button together with their
 * ConstraintLayout root, which getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class DialogButtonsBinding implements ViewBinding {
    @NonNull
    public final BrisatraNegativeOutlineButton negativeButton;

    @NonNull
    public final BrisatraPositiveButton positiveButton;

    @NonNull
    public final ConstraintLayout root;

    /**
     * Argument order is root, positive, negative; the two buttons have different types, so passing
     * them the other way round does not compile.
     */
    public DialogButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull BrisatraPositiveButton positiveButton,
                                @NonNull BrisatraNegativeOutlineButton negativeButton) {
        this.root = rootView;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
