package com.talmelio.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fonts.FontProvider;

/**
 * A text view in the app's font.
 */
public class TalmelioTextView extends AppCompatTextView {
    public TalmelioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontProvider.getInstance().getTypeface(context));
    }
}
