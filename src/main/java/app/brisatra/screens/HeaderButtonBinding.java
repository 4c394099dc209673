/*
 * Keeps views found elsewhere in typed fields. The constructor does no lookup or inflation, and
 * getRoot exposes only the outer layout to a parent.
 */
package app.brisatra.screens;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

/**
 * Binding whose root is a LinearLayoutCompat holding a nested DocumentPickerBinding and a confirm
 * button; all three are non-null.
 */
public final class HeaderButtonBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootLayout;

    /**
     * A binding object, not a View: its own views are reached through it, and it has no part in
     * what getRoot returns.
     */
    @NonNull
    public final DocumentPickerBinding subHeader;

    @NonNull
    public final BrisatraPositiveButton confirmButton;

    public HeaderButtonBinding(@NonNull LinearLayoutCompat rootLayout, @NonNull DocumentPickerBinding subHeader, @NonNull BrisatraPositiveButton confirmButton) {
        this.rootLayout = rootLayout;
        this.subHeader = subHeader;
        this.confirmButton = confirmButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootLayout;
    }
}
