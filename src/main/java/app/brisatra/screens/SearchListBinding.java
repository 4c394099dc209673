/*
 * Holds a search screen: a text input inside an autocomplete container, a results RecyclerView and
 * a cancel button, all under a LinearLayout root that getRoot returns.
 */
package app.brisatra.screens;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;

public final class SearchListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout autocompleteContainer;

    @NonNull
    public final BrisatraNegativeOutlineButton cancelButton;

    @NonNull
    public final AutoCompleteTextView searchInput;

    @NonNull
    public final LinearLayout root;

    /**
     * Argument order is root, results list, cancel button, autocomplete container, input; the root
     * and the container are both LinearLayout, so swapping those two still compiles.
     */
    public SearchListBinding(@NonNull LinearLayout rootView,
                             @NonNull RecyclerView searchResultsList,
                             @NonNull BrisatraNegativeOutlineButton cancelButton,
                             @NonNull LinearLayout autocompleteContainer,
                             @NonNull AutoCompleteTextView searchInput) {
        this.root = rootView;
        this.searchResultsList = searchResultsList;
        this.cancelButton = cancelButton;
        this.autocompleteContainer = autocompleteContainer;
        this.searchInput = searchInput;
    }
    /**
     * Declared after the constructor, but it is still final and set there like the other views.
     */
    @NonNull
    public final RecyclerView searchResultsList;

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
