/*
 * Sets a bold variant of FontProvider's typeface in the constructor, after super has applied the
 * XML attributes, so it replaces any typeface or text style given in the layout.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.font.FontProvider;

/**
 * A text view in the bold of the app's font.
 */
public class TalmelioBoldTextView extends AppCompatTextView {
    public TalmelioBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create(FontProvider.getInstance().getTypeface(context), Typeface.BOLD));
    }
}
