/*
 * Preference row whose title text is drawn in the typeface from FontProvider, applied each time
 * the row is bound to a view.
 */
package com.talmelio.basecal.ui.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.font.FontProvider

class PremiumOptionPreference : Preference {
    /**
     * The nullable Context is forced non-null with !!, so passing null throws
     * NullPointerException.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The bound layout must contain a TextView with the standard android.R.id.title id, or the
        // cast fails.
        val titleTextView = holder.itemView.findViewById<View>(android.R.id.title) as TextView
        titleTextView.typeface = FontProvider.getInstance().getTypeface(context)
    }
}
