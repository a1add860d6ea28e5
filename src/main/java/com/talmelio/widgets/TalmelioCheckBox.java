/*
 * Sets FontProvider's typeface once, after super has read the layout attributes, so it overrides
 * any font given in XML.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.font.FontProvider;

/**
 * A check box in the app's font.
 */
public class TalmelioCheckBox extends AppCompatCheckBox {
    public TalmelioCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontProvider.getInstance().getTypeface(context));
    }
}
