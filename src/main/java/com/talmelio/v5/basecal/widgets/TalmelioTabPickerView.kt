/*
 * A horizontal row of toggle tabs built from a list of names. setTabs rebuilds the row, reusing a
 * cached view per name, and marks the tab at index as on. A click turns every shown tab off, turns
 * the clicked one on and reports its position to listener. Only clicks notify the listener;
 * setTabs does not.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.calendar.view.ToggleView
import app.widget2.OnTabSelectedListener

class TalmelioTabPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    var listener: OnTabSelectedListener? = null
    private val activeTabs = mutableMapOf<String, ToggleView>()
    /**
     * Cache of every view ever created, keyed by name and kept across setTabs calls; activeTabs
     * holds only the views currently shown.
     */
    private val tabViews = mutableMapOf<String, ToggleView>()
    private val tabLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
        marginStart = 8
        marginEnd = 8
    }

    val lp: LayoutParams
        get() = tabLayoutParams

    private fun selectTab(tab: String, index: Int) {
        activeTabs.forEach { (_, view) -> view.on = false; view.invalidate() }
        activeTabs[tab]?.on = true
        activeTabs[tab]?.invalidate()
        listener?.onTabSelected(index)
    }

    fun setTabs(tabs: List<String>, index: Int) {
        activeTabs.clear()
        removeAllViews()
        tabs.forEach { tab ->
            val tabView = if (tabViews[tab] == null) {
                // The toggle's size comes from this view's height when the toggle is created;
                // before the first layout that height is 0, and a cached view keeps its original
                // size.
                ToggleView(context, tab, height * 0.75f).apply {
                    isClickable = true
                    layoutParams = tabLayoutParams
                }.also { tabViews[tab] = it }
            } else {
                tabViews[tab]!!
            }

            activeTabs[tab] = tabView.apply {
                on = tab == tabs[index]
                isClickable = true
                setOnClickListener {
                    // indexOf returns the first match, so names should be unique; repeated names
                    // would also share one cached view.
                    selectTab(tab, tabs.indexOf(tab))
                }
            }

            addView(tabView)
        }
        invalidate()
        requestLayout()
        // index must be valid for tabs; an empty list or out-of-range index throws here and in the
        // on check above.
        requestChildFocus(tabViews[tabs[index]], tabViews[tabs[index]])
    }
}
