/*
 * A ListPreference that renders its title, summary and dialog entries in the app's current
 * typeface and writes the chosen value through SettingsPrefs rather than its own setValue. onClick
 * replaces the entries with styled copies before showing the dialog. The click callback stores
 * either the matching entry value or, with no entry values, the position, and then shows the
 * styled entry as the summary.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import app.font.FontProvider
import app.settings.SettingsPrefs

class TalmelioListPreference : ListPreference {
    /**
     * A null context throws here through the !! before any setup runs.
     */
    constructor(context: Context?) : super(context!!) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context!!, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context?) {

    }

    public override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val titleText = holder.itemView.findViewById<TextView>(android.R.id.title)
        val valueText = holder.itemView.findViewById<TextView>(android.R.id.summary)
        val typeface = FontProvider.getInstance().getTypeface(context)
        titleText.typeface = typeface
        // The summary view may be absent, so it is only styled when found.
        valueText?.typeface = typeface
    }

    override fun onClick() {
        val font = FontProvider.getInstance().getTypeface(context)
        // entries must be set before a click. Each item is rebuilt from toString, which drops
        // earlier styling, so repeated clicks restyle plain text rather than nesting spans.
        val items = arrayOfNulls<CharSequence>(entries.size)
        var i = 0
        val s = entries.size
        while (i < s) {
            items[i] = FontProvider.getInstance().applyFont(entries[i].toString(), font)
            i++
        }
        // The styled copies replace the entries for good, so the dialog below and later summaries
        // use them.
        setEntries(items)
        val title: CharSequence? = FontProvider.getInstance().applyFont("${this.title}", font)
        val fontDialog = AlertDialog.Builder(this.context)
        fontDialog.setTitle(title)
        fontDialog.setItems(entries) { di: DialogInterface, i: Int -> onEntrySelected(
            this,
            items,
            di,
            i
        ) }
        fontDialog.create().show()
    }

    companion object {
        private fun onEntrySelected(
            preference: TalmelioListPreference,
            items: Array<CharSequence?>,
            di: DialogInterface,
            i: Int
        ) {
            // entryValues[i] must line up with entries[i]; the string is saved immediately under
            // the preference key.
            if (preference.entryValues != null) {
                val context = preference.context
                SettingsPrefs.saveStringNow(context, preference.key, preference.entryValues[i].toString())
            } else {
                val context = preference.context
                // Without entry values, the position itself is saved as an int under the same key.
                SettingsPrefs.saveInt(context, preference.key, i)
            }
            // The summary shows the styled label, not the stored value.
            preference.summary = items[i]
        }
    }
}
