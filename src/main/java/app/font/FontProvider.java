/*
 * Turns the user's chosen font name into a Typeface, and wraps text in a span of a given Typeface.
 * The class keeps no state.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import app.resources.ArrayRes;
import app.settings.SettingsPrefs;

/**
 * The app's typefaces: "DEFAULT" is the system typeface, any other name a font file in the
 * assets. The user's font is the entry of the languageTags array that the font setting selects.
 */
public final class FontProvider {
    private static final FontProvider INSTANCE = new FontProvider();

    private FontProvider() {
    }

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface(Context context) {
        String[] tags = context.getResources().getStringArray(ArrayRes.languageTags);
        // The setting's index must fall inside the languageTags array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        return getTypeface(context, tags[SettingsPrefs.INSTANCE.getSelectedIndex(context)]);
    }

    public Typeface getTypeface(Context context, String name) {
        // "DEFAULT" is matched ignoring case. Any other name is an asset path, and the font is
        // loaded anew on each call.
        return "DEFAULT".equalsIgnoreCase(name) ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), name);
    }

    /**
     * The text set in the typeface, for menus and titles.
     */
    public CharSequence applyFont(String text, Typeface typeface) {
        SpannableString span = new SpannableString(text);
        // The TypefaceSpan(Typeface) constructor needs API level 28 or later.
        span.setSpan(new TypefaceSpan(typeface), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
