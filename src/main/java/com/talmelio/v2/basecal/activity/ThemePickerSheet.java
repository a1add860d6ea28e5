/*
 * Shows a bottom sheet of six tappable rows and hands every tap to one listener set from outside.
 * setClickListener must run before the sheet's view is made, because onCreateView copies the
 * listener onto each row at that moment, and a later call does not reach rows already built.
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The month calendar's menu sheet: settings, help, theme, share, about and rate. Taps go to the
 * click listener, which dismisses the sheet.
 */
public class ThemePickerSheet extends BottomSheetDialogFragment {
    /**
     * Every id here must exist in the themePickerSheet layout, since findViewById gives null for a
     * missing one and the loop then fails.
     */
    private static final int[] ITEMS = {ViewIds.sheetSettings, ViewIds.sheetHelp, ViewIds.sheetTheme,
            ViewIds.sheetShare, ViewIds.sheetAbout, ViewIds.sheetRate};
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.themePickerSheet, container, false);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(clickListener);
        }
        return view;
    }
}
