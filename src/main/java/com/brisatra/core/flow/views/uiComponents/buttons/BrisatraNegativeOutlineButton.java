package com.brisatra.core.flow.views.uiComponents.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.brisatra.core.R;

/**
 * Button for a way back or out: white with an outline and text in the primary colour; tinted when
 * pressed, grey when disabled.
 */
public class BrisatraNegativeOutlineButton extends AppCompatButton {

    public BrisatraNegativeOutlineButton(@NonNull Context context) {
        this(context, null);
    }

    public BrisatraNegativeOutlineButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        BrisatraButton.paint(this, GradientDrawable.RECTANGLE, R.color.brisatra_negative_button_fill,
                R.color.brisatra_negative_button_outline, R.color.brisatra_negative_button_outline);
    }
}
