/*
 * Holds a WebView with cancel and confirm buttons under a ConstraintLayout root, which getRoot
 * returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class WebContentBinding implements ViewBinding {
    @NonNull
    public final BrisatraNegativeOutlineButton cancelButton;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final BrisatraPositiveButton confirmButton;

    @NonNull
    public final WebView webView;

    /**
     * Argument order is root, web view, cancel, confirm; each has its own type, so the compiler
     * catches a call with the arguments out of order. The views are stored as given, with no
     * lookup.
     */
    public WebContentBinding(@NonNull ConstraintLayout rootView,
                             @NonNull WebView webView,
                             @NonNull BrisatraNegativeOutlineButton cancelButton,
                             @NonNull BrisatraPositiveButton confirmButton) {
        this.root = rootView;
        this.webView = webView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
