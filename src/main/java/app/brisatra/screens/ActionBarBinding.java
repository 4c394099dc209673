/*
 * View binding that holds a LinearLayout root and one positive action button. The constructor only
 * stores the views it is given and does no inflation or lookup. getRoot hands back the layout so
 * that it can be placed in a view hierarchy.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

public final class ActionBarBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final BrisatraPositiveButton actionButton;

    public ActionBarBinding(@NonNull LinearLayout rootLayout, @NonNull BrisatraPositiveButton actionButton) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }
}
