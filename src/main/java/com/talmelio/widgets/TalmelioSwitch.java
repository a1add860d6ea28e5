/*
 * It has only a Context constructor, so it is built in code rather than inflated from a layout;
 * the font is set once.
 */
package com.talmelio.widgets;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import app.font.FontProvider;

/**
 * A switch in the app's font.
 */
public class TalmelioSwitch extends SwitchCompat {
    public TalmelioSwitch(Context context) {
        super(context);
        setTypeface(FontProvider.getInstance().getTypeface(context));
    }
}
