/*
 * Shows a Holidays data set in a RecyclerView, with one DayCellView for each HolidayEntry, and can
 * narrow that set. filter builds a new Holidays that keeps only state codes matching the given
 * texts, drops tuples and entries left empty, and recomputes the pivot, which getSelectedPosition
 * reports. resetFilter swaps the full set back. Binding and counting both read filteredDataSet, so
 * each of these calls ends with notifyDataSetChanged.
 */
package app.calendar.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import holiday.HolidayEntry
import holiday.HolidayTuple
import holiday.Holidays
import holiday.StateCode

internal class CalendarAdapter(
    private val dataSet: Holidays,
    private val context: Context
) :
    RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {
    /**
     * Starts as the unfiltered set itself, and resetFilter reassigns that same reference.
     */
    private var filteredDataSet: Holidays = dataSet

    internal class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Each cell preallocates dataSet.maxSubItems sub-items, so no bound entry may have more
         * tuples than that.
         */
        return ViewHolder(DayCellView(context, dataSet.maxSubItems))
    }

    fun getSelectedPosition(): Int {
        return filteredDataSet.pivot
    }

    fun filter(useState: Boolean, filterText: List<String>) {
        val entries = mutableListOf<HolidayEntry>()
        var index = -1;
        var newPivot = 0
        var matchCount = 0
        for(entry in dataSet.data) {
            index += 1
            val tuples = mutableListOf<HolidayTuple>()
            for(tuple in entry.tuples) {
                val codes = mutableListOf<StateCode>()
                for(state in tuple.codes) {
                    // With useState the code's state is compared, otherwise its category; matching
                    // is exact, through List.contains.
                    if(useState && filterText.contains(state.state))
                        codes.add(state)
                    else
                        if(!useState && filterText.contains(state.category))
                            codes.add(state)
                }
                if(codes.size > 0) {
                    tuples.add(HolidayTuple(tuple.text, codes, tuple.moon))
                }
            }
            if(tuples.size > 0) {
                entries.add(HolidayEntry(entry.titles, entry.eDate, tuples))
                matchCount += 1
            }
            // the pivot becomes the number of kept entries before the original pivot
            if(index == dataSet.pivot)
                // E.g. entries 0 to 4 with pivot 3, where only 1 and 3 match: newPivot is 1.
                newPivot = if(tuples.size > 0) matchCount - 1 else matchCount
        }
        // When the original pivot entry is dropped, newPivot points at the next kept entry, or
        // equals entries.size if none follows it.
        filteredDataSet = Holidays(newPivot, entries, dataSet.maxSubItems, dataSet.panjika)
        notifyDataSetChanged()
    }

    fun resetFilter() {
        filteredDataSet = dataSet
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cellView = holder.itemView as DayCellView
        cellView.data = filteredDataSet.data[position]
        // position also picks the cell's alternating background colour.
        cellView.position = position
    }

    override fun getItemCount(): Int {
        return filteredDataSet.data.size
    }
}
