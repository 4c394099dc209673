/*
 * Binds a screen whose ConstraintLayout root holds one positive button, and can build itself by
 * inflating that layout and finding the button by its ID.
 */
package app.brisatra.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisatra.core.R;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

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

    /**
     * Inflates fragment_c1 (the manual crop screen): a ConstraintLayout root holding c_finish_button.
     */
    @NonNull
    public static ConfirmButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Inflating without attaching and adding the view afterwards makes the returned view the
        // inflated root, not the parent, so the cast below applies; parent must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_c1, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        BrisatraPositiveButton positiveButton = ViewBindings.findChildViewById(view, R.id.c_finish_button);
        // A layout without the button fails here with the missing ID's resource name, instead of
        // leaving a null field.
        if (positiveButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.c_finish_button));
        }
        // The cast expects the layout root to be a ConstraintLayout; any other root type throws
        // ClassCastException.
        return new ConfirmButtonBinding((ConstraintLayout) view, positiveButton);
    }
}
