/*
 * Shows a row of toggle chips, one per category passed to setFilters, and keeps at most one chip
 * on. setFilters rebuilds the row from cached chips, so each category keeps the same view and
 * click listener across calls. A click calls selectFilter, which turns the chosen chip on, turns
 * all other visible chips off, and passes the category to filterable.
 */
package com.talmelio.v3.basecal.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import listeners.FilterListener
import app.calendar.view.DayCategory
import app.calendar.view.ToggleView

class MonthFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    var filterable: FilterListener? = null

    /**
     * visibleChips holds only the chips of the latest setFilters call, while chipCache keeps every
     * chip ever created so that later calls reuse it.
     */
    private val visibleChips = mutableMapOf<DayCategory, ToggleView>()
    private val chipCache = mutableMapOf<DayCategory, ToggleView>()

    private val chipLayoutParams: LayoutParams

    init {
        chipLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Every chip gets this same LayoutParams object, so these pixel margins apply to all
        // chips.
        chipLayoutParams.marginStart = 8
        chipLayoutParams.marginEnd = 8
    }

    val lp: LayoutParams get() = chipLayoutParams

    fun setFilters(filters: List<DayCategory>, defaultFilter: DayCategory) {
        visibleChips.clear()
        removeAllViews()
        for (filter in filters) {
            if (chipCache[filter] == null) {
                // The size argument is 75% of this view's height at the moment the chip is first
                // created, and a reused chip keeps that value.
                val chip = ToggleView(context, filter.getLabel(context), height * 0.75f)
                chip.isClickable = true
                chip.layoutParams = chipLayoutParams
                chipCache[filter] = chip
                chip.setOnClickListener { selectFilter(filter) }
            }
            val chip = chipCache[filter]!!
            visibleChips[filter] = chip
            // Only the default chip starts on, and if defaultFilter is not in filters then no chip
            // is on.
            chip.on = (filter == defaultFilter)
            chip.isClickable = true
            addView(chip)
        }
        invalidate()
        requestLayout()
    }

    fun selectFilter(filter: DayCategory) {
        // Clearing every visible chip first keeps at most one on; for a category not shown, all
        // chips end off but the listener is still called.
        for (f in visibleChips.keys) {
            visibleChips[f]?.on = false
            visibleChips[f]?.invalidate()
        }
        visibleChips[filter]?.on = true
        visibleChips[filter]?.invalidate()
        filterable?.setFilter(filter)
    }
}
