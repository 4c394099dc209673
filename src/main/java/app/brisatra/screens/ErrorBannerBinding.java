/*
 * View binding for an error banner: a LinearLayout root holding a close ImageButton and a message
 * TextView. Callers either pass already-found views to the constructor or call inflate, which
 * builds the layout and looks up both children by id.
 */
package app.brisatra.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisatra.core.R;

public final class ErrorBannerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView errorText;

    public ErrorBannerBinding(@NonNull LinearLayout rootLayout, @NonNull ImageButton closeButton, @NonNull TextView errorText) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.errorText = errorText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }

    /**
     * Looks up the close button first and looks for the text only if the button was found. id
     * always holds the id of the last lookup, so the exception names the first missing view. For
     * example, with no close button the message names the error_close_button resource.
     */
    @NonNull
    public static ErrorBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Passing attachToRoot as false lets the parent supply layout params without attaching.
        // The view is then added by hand only when a parent is given, and with a null parent the
        // root stays detached.
        View root = inflater.inflate(R.layout.error_banner_layout, parent, false);
        if (parent != null) parent.addView(root);
        int id = R.id.error_close_button;
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(root, id);
        if (closeButton != null) {
            id = R.id.error_text;
            TextView errorText = (TextView) ViewBindings.findChildViewById(root, id);
            if (errorText != null) {
                // The cast throws ClassCastException if the layout's root view is not a
                // LinearLayout.
                return new ErrorBannerBinding((LinearLayout) root, closeButton, errorText);
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
