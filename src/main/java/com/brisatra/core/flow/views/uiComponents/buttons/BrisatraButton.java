package com.brisatra.core.flow.views.uiComponents.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.brisatra.core.R;

/**
 * Button for a secondary action: light grey with dark text, darker when pressed, paler when
 * disabled.
 */
public class BrisatraButton extends AppCompatButton {

    public BrisatraButton(@NonNull Context context) {
        this(context, null);
    }

    public BrisatraButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint(this, GradientDrawable.RECTANGLE, R.color.brisatra_button_fill,
                R.color.brisatra_button_fill, R.color.brisatra_button_text);
    }

    /**
     * Gives a button its background shape (fill and outline) and text colour, each a colour state
     * list, so that pressed and disabled buttons look different.
     */
    static void paint(@NonNull AppCompatButton button, int shape, @ColorRes int fill,
                      @ColorRes int outline, @ColorRes int text) {
        Context context = button.getContext();
        Resources resources = context.getResources();
        GradientDrawable background = new GradientDrawable();
        background.setShape(shape);
        if (shape == GradientDrawable.RECTANGLE) {
            background.setCornerRadius(resources.getDimension(R.dimen.brisatra_button_corner_radius));
        }
        background.setColor(AppCompatResources.getColorStateList(context, fill));
        background.setStroke(resources.getDimensionPixelSize(R.dimen.brisatra_button_outline_width),
                AppCompatResources.getColorStateList(context, outline));
        button.setBackground(background);
        button.setTextColor(AppCompatResources.getColorStateList(context, text));
    }
}
