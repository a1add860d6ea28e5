/*
 * Presents a font picker as a preference dialog: a list of font names from resources, each row
 * drawn in its own typeface, with the stored font highlighted. Each time the dialog view is
 * created, the current theme color and the stored font index are read from SettingsStore into
 * static fields, which the static FontListAdapter reads while drawing rows. Tapping a row saves
 * that index through SettingsStore, resets the stored font scale and closes the dialog. The
 * preference itself stores nothing, because its persistence is turned off.
 */
package com.talmelio.basecal.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import l7.ArrayRes;
import l7.IdRes;
import l7.LayoutRes;
import l7.StringRes;

import f9.SettingsStore;

import p9.FontManager;

import t7.ThemeManager;

public class FontDialogPreference extends DialogPreference
        implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View dialogView;
    /**
     * Static so that the static nested adapter can read it; it is shared by every instance and
     * refreshed whenever a dialog view is created or a row is tapped.
     */
    private static int selectedIndex;
    /**
     * Highlight color for the selected row in the light palette, taken from the current theme in
     * onCreateDialogView.
     */
    private static int selectedColor;
    private final boolean darkTheme;

    public FontDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Storage is handled by SettingsStore, not by the preference's own persisted value.
        setPersistent(false);
        applyTitleFont();
        darkTheme = ThemeManager.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03");
    }

    private void applyTitleFont() {
        Typeface appFont = FontManager.getInstance().getTypeface(getContext());
        CharSequence title = getTitle();
        title = FontManager.getInstance().applyTypeface(title.toString(), appFont);
        // The dialog gets no title; only the preference's list title is restyled with the app
        // font.
        setDialogTitle(null);
        setTitle(title);
    }

    @Override
    protected View onCreateDialogView() {
        // Resolves the default theme's index to use as the fallback when no theme is stored, then
        // reads the stored theme's color.
        String restString = getContext().getString(StringRes.default_theme);
        int theme = ThemeManager.getInstance().getThemeIndex(restString);
        int currentTheme = SettingsStore.INSTANCE.getSelectedTheme(getContext(),theme);
        selectedColor = ThemeManager.getInstance().getThemeColor(getContext(), currentTheme);
        selectedIndex = SettingsStore.INSTANCE.getFontIndex(getContext());
        LayoutInflater inflater =
                LayoutInflater.from(getContext());
        dialogView = inflater.inflate(LayoutRes.font_dialog, null);
        if(darkTheme) {
            dialogView.setBackgroundColor(ThemeManager.getColor(ThemeManager.ColorType.LIST_DARK_ITEM));
        }
        listView = dialogView.findViewById(IdRes.font_list);
        FontListAdapter adapter = new FontListAdapter(getContext(), LayoutRes.font_dialog,
                getContext().getResources().getStringArray(ArrayRes.font_names), darkTheme);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Scrolls to the top of the list rather than to the selected font.
        listView.setSelection(0);
        return dialogView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SettingsStore.INSTANCE.setFontIndex(getContext(),i);
        FontDialogPreference.selectedIndex = i;
        // After each pick, the stored font scale is overwritten with -1.0F.
        SettingsStore.INSTANCE.setFontScale(getContext(), -1.0F);
        getDialog().dismiss();
    }

    private static class FontListAdapter extends ArrayAdapter<String> {

        String[] items;
        private final boolean darkTheme;

        public FontListAdapter(Context context, int textViewResourceId,
                               String[] objects, boolean darkTheme) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.darkTheme = darkTheme;
        }

        @Override
        public int getCount() {
            // The count comes from the array given to the constructor, so there is one row per
            // font name.
            return items.length;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A row is inflated only when no recycled view is offered; recycled rows get their
            // text, typeface and colors set again below.
            if (rowView == null) {
                LayoutInflater inflater =
                        LayoutInflater.from(getContext());
                rowView = inflater.inflate(LayoutRes.font_list_item, null);
            }
            TextView textView = rowView.findViewById(IdRes.font_sample_text);
            String text;
            // The DEFAULT entry shows a localized label; every other font shows the digits 0 to 9
            // as its sample.
            if("DEFAULT".equals(items[i])) {
                text = getContext().getString(StringRes.default_font_label);
            } else {
                text = "0 1 2 3 4 5 6 7 8 9";
            }
            // Each row's text uses the typeface for its own font name.
            Typeface typeface = FontManager.getInstance().getFontTypeface(getContext(), items[i]);
            textView.setTypeface(typeface);
            textView.setText(text);
            // There are four color cases, dark or light palette and selected or not; a row counts
            // as selected when its index matches the static selectedIndex.
            if (darkTheme) {
                if (i == selectedIndex) {
                    textView.setTextColor(0xFFEF9A9A);
                    rowView.setBackgroundColor(ThemeManager.getColor(ThemeManager.ColorType.LIST_DARK_ITEM));
                } else {
                    textView.setTextColor(ThemeManager.getShade(201));
                    rowView.setBackgroundColor(ThemeManager.getColor(ThemeManager.ColorType.LIST_LITE_ITEM));
                }
            } else {
                if (i == selectedIndex) {
                    textView.setTextColor(Color.WHITE);
                    rowView.setBackgroundColor(selectedColor);
                } else {
                    textView.setTextColor(Color.BLACK);
                    rowView.setBackgroundColor(Color.WHITE);
                }
            }
            return rowView;
        }
    }
}
