/*
 * A preference row whose title uses the app's current typeface and whose click opens a list of
 * font samples, one per entry of the font path array. Each sample is rendered in its own typeface:
 * "DEFAULT" shows a sample string from resources, and every other entry shows the digits 0 to 9.
 * Picking an item stores its position through SettingsPrefs, so the stored index follows the
 * array's order.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.font.FontProvider
import app.resources.ArrayRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs

class FontDialogPreference : Preference {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {

    }
    public override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val titleText = holder.itemView.findViewById<TextView>(android.R.id.title)
        // The typeface is fetched on every bind, so a newly chosen font shows once the row is
        // rebound.
        val typeface = FontProvider.getInstance().getTypeface(context)
        titleText.typeface = typeface
    }

    override fun onClick() {
        val fontDialog = AlertDialog.Builder(context)
        // The dialog title always uses the DEFAULT typeface, not the current choice.
        val customTypeface = FontProvider.getInstance().getTypeface(context, "DEFAULT")
        fontDialog.setTitle(FontProvider.getInstance().applyFont(context.getString(ResourceIds.fontDialogTitle), customTypeface))
        val fonts = context.resources.getStringArray(ArrayRes.fontPathItems)
        val items = ArrayList<CharSequence>()
        for (string in fonts) {
            val vp = if ("DEFAULT" == string) context.getString(ResourceIds.defaultFontSample) else "0 1 2 3 4 5 6 7 8 9"
            val vtypeface = FontProvider.getInstance().getTypeface(context, string)
            val name: CharSequence = FontProvider.getInstance().applyFont(vp, vtypeface)
            items.add(name)
        }
        fontDialog.setItems(items.toTypedArray()) { di: DialogInterface, i: Int -> onFontSelected(
            this,
            di,
            i
        ) }
        fontDialog.create().show()
    }

    companion object {
        private fun onFontSelected(preference: FontDialogPreference, di: DialogInterface, i: Int) {
            val context = preference.context
            // The dialog dismisses itself on item click; only the index i is written, and nothing
            // else on the preference changes.
            SettingsPrefs.setSelectedIndex(context, i)
        }
    }
}
