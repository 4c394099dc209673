package com.brisatra.core.flow.views.uiComponents.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.brisatra.core.R;

/**
 * Button for the main action of a screen: filled with the primary colour, white text; darker when
 * pressed, grey when disabled.
 */
public class BrisatraPositiveButton extends AppCompatButton {

    public BrisatraPositiveButton(@NonNull Context context) {
        this(context, null);
    }

    public BrisatraPositiveButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        BrisatraButton.paint(this, GradientDrawable.RECTANGLE, R.color.brisatra_positive_button_fill,
                R.color.brisatra_positive_button_fill, R.color.brisatra_positive_button_text);
    }
}
