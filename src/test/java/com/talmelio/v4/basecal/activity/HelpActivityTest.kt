/*
 * Opens the help screen and checks its list: six topics plus two extra rows, the first title, and
 * the link in the subscribe row that starts SubscriptionDetailsActivity. The subscribe row is
 * built with view type 2 and bound to position 7, the last of the eight items, rather than found
 * among the laid-out children.
 */
package com.talmelio.v4.basecal.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    @Test
    fun listsTheTopicsThenMoreHelpAndASubscribeRowThatOpensTheSubscription() {
        // CalendarActivity opens the screen with a plain intent.
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val list = help.findViewById<RecyclerView>(ViewIds.recyclerView)
        assertEquals(6 + 2, list.adapter!!.itemCount)
        assertEquals("Month calendar", list.getChildAt(0).findViewById<TextView>(ViewIds.title).text.toString())

        val adapter = list.adapter!!
        val subscribe = adapter.createViewHolder(list, 2)
        adapter.bindViewHolder(subscribe, 7)
        subscribe.itemView.findViewById<android.view.View>(ViewIds.subs_link).performClick()
        assertEquals(SubscriptionDetailsActivity::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
    }
}
