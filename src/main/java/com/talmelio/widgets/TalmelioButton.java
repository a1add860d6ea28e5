/*
 * Applies FontProvider's typeface after super reads the layout attributes, so any font set in XML
 * is replaced.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.font.FontProvider;

/**
 * A button in the app's font.
 */
public class TalmelioButton extends AppCompatButton {
    public TalmelioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontProvider.getInstance().getTypeface(context));
    }
}
