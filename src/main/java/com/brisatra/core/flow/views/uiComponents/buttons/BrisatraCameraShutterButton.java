package com.brisatra.core.flow.views.uiComponents.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.brisatra.core.R;

/**
 * Shutter over the camera picture: a white disc with a dark ring that says what it does; grey when
 * pressed or disabled.
 */
public class BrisatraCameraShutterButton extends AppCompatButton {

    public BrisatraCameraShutterButton(@NonNull Context context) {
        this(context, null);
    }

    public BrisatraCameraShutterButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        BrisatraButton.paint(this, GradientDrawable.OVAL, R.color.brisatra_shutter_button_fill,
                R.color.brisatra_button_text, R.color.brisatra_button_text);
        setText(R.string.brisatra_shutter_button_text);
    }
}
