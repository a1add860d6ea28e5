/*
 * Robolectric tests of PageContainerActivity against a local cloud server from TestCloud, whose
 * document files some tests edit before opening a container. They cover the tab picker and each
 * page's cards, where the ad row lands, a local picture that is not bundled, and rotation. They
 * also cover reading pages back from the cloud_cache preferences when offline, the error view, a
 * start index, and refetching only changed documents. Each test starts its own server, and the
 * after-hook stops it. open() launches with a container id and a title, then lets TestCloud idle
 * until the given condition holds.
 */
package com.talmelio.v4.basecal.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.calendar.view.ToggleView
import app.cards.CardAdapter
import app.cards.CloudCardAdapter
import app.cards.ImageFragment
import app.resources.R
import app.resources.ResourceIds
import com.talmelio.v4.basecal.widgets.PickerLabel
import com.talmelio.v5.basecal.widgets.TalmelioTabPickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.cloud.CloudServer
import server.cloud.TestCloud
import server.cloud.TestCloud.texts
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class PageContainerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that the after-hook stops a server only in tests that started one.
     */
    private var server: CloudServer? = null

    @Before
    fun setUp() = TestCloud.setUpApp()

    @After
    fun stop() {
        server?.stop()
    }

    private fun PageContainerActivity.list() = findViewById<RecyclerView>(R.id.talmelio_cloud_recycler)

    /** Opens a container as the utility grid does, until done. */
    private fun open(id: String, done: (PageContainerActivity) -> Boolean): PageContainerActivity {
        val intent = Intent(context, PageContainerActivity::class.java)
            .putExtra("com.talmelio.container.id", id).putExtra("com.talmelio.container.title", "উৎসব")
        val activity = Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
        TestCloud.idleUntil { done(activity) }
        return activity
    }

    /**
     * True once the first page's list is bound by a CloudCardAdapter and includes the Test Ad row.
     */
    private fun listShown(a: PageContainerActivity) = a.list().adapter is CloudCardAdapter && texts(a.list()).contains("Test Ad")

    @Test
    fun aContainerOfTwoPagesShowsItsTabsAndTheCardsOfEachPage() {
        server = TestCloud.start()
        val activity = open("festivals", ::listShown)
        val picker = activity.findViewById<TalmelioTabPickerView>(R.id.talmelio_cloud_picker)
        val tabs = (0 until picker.childCount).map { picker.getChildAt(it) as ToggleView }
        // Two tabs, one per page, with only the first switched on.
        assertEquals(listOf("উৎসবের দিন" to true, "উৎসবের ছবি" to false), tabs.map { it.name to it.on })
        assertTrue(tabs.all { it.height > 0 })
        val list = texts(activity.list())
        // The whole list goes into the failure message, so a failure shows what was bound.
        assertTrue("$list", list.containsAll(listOf("পহেলা বৈশাখ", "  ✓  ", "বাংলা নববর্ষ", "১ বৈশাখ ১৪২৭", "বিজয় দিবস", "১ পৌষ")))
        // One row ends in a space, the days suffix string and two more spaces.
        assertTrue(list.any { it.endsWith(" ${context.getString(ResourceIds.days_suffix)}  ") })

        // The second tab loads the picture page, which swaps in a CardAdapter. Waiting for an
        // image drawable makes sure the pictures were bound.
        tabs[1].performClick()
        TestCloud.idleUntil {
            activity.list().adapter is CardAdapter && activity.list().findViewById<ImageView>(R.id.imageView)?.drawable != null
        }
        assertEquals(2, activity.list().findViewById<ViewPager2>(R.id.imagePager).adapter!!.itemCount)
        // the ad row comes in between the two cards
        assertEquals(listOf("মঙ্গল শোভাযাত্রা", "ঢাকা, ১৪ এপ্রিল\n\n", "Test Ad", "বসন্ত উৎসব", "ফাল্গুনের প্রথম দিন\n\nসূর্য\n\n"),
            texts(activity.list()).filter { it.isNotEmpty() })
    }

    @Test
    fun aPictureThatIsNotBundledStaysEmptyAndThePicturesOutliveARotation() {
        server = TestCloud.start()
        val pictures = File(TestCloud.documents, "festival_pictures.json")
        // Points one picture at a local name that has no bundled image, before the container is
        // opened.
        pictures.writeText(pictures.readText().replace("b.png", "local:no_such_picture"))
        val intent = Intent(context, PageContainerActivity::class.java).putExtra("com.talmelio.container.id", "festivals")
        val controller = Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup()
        val activity = controller.get()
        TestCloud.idleUntil { listShown(activity) }
        activity.findViewById<TalmelioTabPickerView>(R.id.talmelio_cloud_picker).getChildAt(1).performClick()
        TestCloud.idleUntil { activity.list().findViewById<ImageView>(R.id.imageView)?.drawable != null }
        // Moving the pager to its second item creates the second ImageFragment, so both pictures
        // exist.
        activity.list().findViewById<ViewPager2>(R.id.imagePager).currentItem = 1
        TestCloud.idleUntil { activity.supportFragmentManager.fragments.count { it is ImageFragment } == 2 }
        // Exactly one fragment is local, and its image view is left without a drawable.
        assertNull(activity.supportFragmentManager.fragments.filterIsInstance<ImageFragment>()
            .single { it.isLocal() }.requireView().findViewById<ImageView>(R.id.imageView).drawable)
        // After recreate, the new activity must show the list again.
        controller.recreate()
        TestCloud.idleUntil { listShown(controller.get()) }
    }

    @Test
    fun openedAgainOfflineItsPagesComeFromTheCache() {
        server = TestCloud.start()
        open("festivals", ::listShown)
        val cache = context.getSharedPreferences("cloud_cache", 0)
        // Waits until both the page and its meta entry are in the cache, so the offline open has
        // something to read.
        TestCloud.idleUntil { cache.contains("festival_days") && cache.contains("festival_days_meta") }
        // With the server stopped, the second open can only get its cards from the cache.
        server!!.stop()
        val again = open("festivals", ::listShown)
        assertTrue(texts(again.list()).contains("বিজয় দিবস"))
    }

    @Test
    fun aMissingContainerShowsTheErrorView() {
        server = TestCloud.start()
        val activity = open("no_such_page") { it.findViewById<View>(R.id.talmelio_cloud_error_container).visibility == View.VISIBLE }
        // The list is hidden while the error view shows.
        assertEquals(View.GONE, activity.list().visibility)
        // not premium: the premium hint follows the message
        assertEquals(context.getString(R.string.talmelio_cloud_error_message) + context.getString(R.string.talmelio_cloud_premium_hint),
            activity.findViewById<TextView>(R.id.talmelio_cloud_error_text).text.toString())
        // so does a container without pages
        File(TestCloud.documents, "empty.json").writeText("""{"items":[]}""")
        open("empty") { it.findViewById<View>(R.id.talmelio_cloud_error_container).visibility == View.VISIBLE }
    }

    @Test
    fun aLabelPickerOpensAtTheStartPageWithItsName() {
        server = TestCloud.start()
        // Copies festivals.json with every true turned to false and serves it as labels. With the
        // extra asking for index 1, the PickerLabel is expected to name the second page.
        File(TestCloud.documents, "labels.json").writeText(File(TestCloud.documents, "festivals.json").readText().replace("true", "false"))
        val intent = Intent(context, PageContainerActivity::class.java)
            .putExtra("com.talmelio.container.id", "labels").putExtra("com.talmelio.cloud.start.with.index", 1)
        val activity = Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
        TestCloud.idleUntil { activity.list().adapter is CardAdapter }
        assertEquals("উৎসবের ছবি", activity.findViewById<PickerLabel>(R.id.tab_picker).text)
    }

    @Test
    fun aChangedDocumentIsFetchedAgainAndAnUnchangedOneIsNot() {
        // The local val shadows the property, so it is non-null here, while also being stored for
        // the after-hook.
        val server = TestCloud.start().also { server = it }
        open("festivals", ::listShown)
        val cache = context.getSharedPreferences("cloud_cache", 0)
        TestCloud.idleUntil { cache.contains("festival_days") && cache.contains("festival_days_meta") }
        val page = File(TestCloud.documents, "festival_days.json")
        // Changing the page file means the next open has to fetch it again instead of showing the
        // cached text.
        page.writeText(page.readText().replace("বিজয় দিবস", "বিজয় দিবস ২০৯৯"))
        val again = open("festivals") { texts(it.list()).contains("বিজয় দিবস ২০৯৯") }
        // festivals once, festival_days twice
        assertEquals(3, server.getRequestCount())
        // The rest of the page is still shown after the refetch.
        assertTrue(texts(again.list()).contains("পহেলা বৈশাখ"))
    }

    @Test
    fun aListPageOpensAtTheFirstCardOfThisMonthFromTodayOn() {
        server = TestCloud.start()
        val now = Calendar.getInstance()
        val last = now.getActualMaximum(Calendar.DAY_OF_MONTH)
        // past (unless today is the 1st), today, and two at the month's end
        val cards = listOf(1, now[Calendar.DATE], last, last).joinToString(",") {
            """{"title":"d$it","listIndex":{"y":${now[Calendar.YEAR]},"m":${now[Calendar.MONTH]},"d":$it,"shDesc":"x"},"inf":[],"noDetails":true}"""
        }
        // A container with one page, month_days, whose cards are the four built above.
        File(TestCloud.documents, "month.json").writeText("""{"items":[{"id":"month_days","name":"m"}]}""")
        File(TestCloud.documents, "month_days.json").writeText(
            """{"cloudPage":{"displayPage":{"id":"month_days","title":"m","cat":"l","meta":{"cat":"l"},"cards":[$cards]}}}""")
        val activity = open("month", ::listShown)
        // the ad goes right after the card scrolled to
        val first = if (now[Calendar.DATE] == 1) 0 else 1
        // On the 15th the list opens at d15, index 1, so the ad sits at 2. On the 1st it opens at
        // index 0 and the ad sits at 1.
        assertEquals(first + 1, (activity.list().adapter as CloudCardAdapter).getAdPosition())
    }
}
