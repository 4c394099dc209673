/*
 * Holds a prompt's resume and exit buttons under a ConstraintLayout root, which getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class PromptButtonsBinding implements ViewBinding {
    @NonNull
    public final BrisatraNegativeOutlineButton exitButton;

    @NonNull
    public final BrisatraPositiveButton resumeButton;

    @NonNull
    public final ConstraintLayout root;

    /**
     * The positive-styled button becomes resumeButton and the negative outline one becomes
     * exitButton; their distinct types let the compiler check the argument order.
     */
    public PromptButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull BrisatraPositiveButton resumeButton,
                                @NonNull BrisatraNegativeOutlineButton exitButton) {
        this.root = rootView;
        this.resumeButton = resumeButton;
        this.exitButton = exitButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
