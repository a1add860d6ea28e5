/*
 * Exercises the picture widget end to end. A widget is placed through the AppWidgetManager shadow
 * and configured by picking two solid-colour PNGs through the configure screen and an answered
 * cropper request. The rendered card bitmap is then read back from the widget's view to tell which
 * picture shows. Helpers poll while idling the main looper, because loading and redrawing finish
 * after the call that asks for them. The tests cover the permission prompt, a file that is not a
 * picture, applying, stepping and pausing, deletion, a host that rejects updates, reconfiguring
 * and the watermark.
 */
package com.talmelio.basecal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextClock
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import app.resources.LayoutIds
import app.resources.R
import app.resources.ViewIds
import app.settings.SettingsPrefs
import app.style.WidgetConfig
import app.widget.WidgetRenderer
import app.widget.data.WidgetData
import app.widget.data.WidgetDataHelper
import app.widget.data.WidgetDataListener
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [BongPicgetTest.FrameworkMediaBitmap::class])
class BongPicgetTest {

    /** MediaStore's own getBitmap: Robolectric's answers a blank picture whatever the file holds. */
    @Implements(MediaStore.Images.Media::class)
    class FrameworkMediaBitmap {
        companion object {
            /**
             * Calls the framework's own getBitmap through a direct reflector, past Robolectric's
             * shadow, so the decoded bitmap has the colours written into the file.
             */
            @JvmStatic @Implementation
            fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap = reflector(Media::class.java).getBitmap(resolver, uri)
        }

        @ForType(MediaStore.Images.Media::class)
        interface Media {
            @Static @Direct
            fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap
        }
    }

    /** A host that rejects every update, as one does a bitmap over its memory limit. */
    @Implements(AppWidgetManager::class)
    class RejectingWidgetManager : ShadowAppWidgetManager() {
        @Implementation
        override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
            // Throws on every update, so each retry the widget makes also fails.
            throw IllegalArgumentException("RemoteViews for widget update exceeds maximum bitmap memory usage")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)

    @Before
    fun acceptTerms() {
        // Before each test: sets the primary flag, grants READ_MEDIA_IMAGES so the add button goes
        // straight to the cropper, and initialises WorkManager for tests.
        SettingsPrefs.setPrimaryFlag(app, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper between tries, then
        // asserts. A condition that is never met fails instead of hanging.
        repeat(500) { if (!done()) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        assertTrue(done())
    }

    /**
     * Parses the widget's saved JSON as WidgetConfig; Gson gives null when nothing is saved.
     */
    private fun config(id: Int) = Gson().fromJson(BongPicgetConfigureActivity.loadWidgetPrefs(app, id), WidgetConfig::class.java)

    private fun widget(id: Int): View = shadowOf(manager).getViewFor(id)

    /**
     * The card is the bitmap held by the flip_view_right_2b ImageView, or null while that view has
     * no drawable.
     */
    private fun card(id: Int) = (widget(id).findViewById<ImageView>(ViewIds.flip_view_right_2b).drawable as BitmapDrawable?)?.bitmap

    /** 1 when the card shows the red picture, 2 the green one. */
    private fun shown(id: Int): Int = card(id)!!.let { it.getPixel(it.width / 2, it.height / 4) }.let { if (Color.red(it) > Color.green(it)) 1 else 2 }

    /** Runs what asks the widget to redraw and waits for the redraw. */
    private fun redraw(id: Int, ask: () -> Unit) {
        // Compares by identity: a redraw counts once the view holds a different Bitmap object,
        // even if its pixels match.
        val before = card(id)
        ask()
        waitFor { card(id) !== before }
    }

    private fun tap(id: Int, viewId: Int) = redraw(id) { widget(id).findViewById<View>(viewId).performClick() }

    /** Places a widget and configures it with a green, then a red picture (the red one comes first). */
    private fun placeAndConfigure(): Pair<Int, BongPicgetConfigureActivity> {
        // createWidget binds a new id with the dotu layout, and the configure intent carries that
        // id.
        val id = shadowOf(manager).createWidget(BongPicget::class.java, LayoutIds.dotu)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, BongPicgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val screen = Robolectric.buildActivity(BongPicgetConfigureActivity::class.java, intent).setup().get()
        // n is 0 for green and 1 for red. The empty screen offers add_image_button for the first
        // pick and addThumbAction for the second, and each pick waits until the entry list has
        // grown to n + 1.
        for ((n, color) in listOf(Color.GREEN, Color.RED).withIndex()) {
            val file = File(app.cacheDir, "cropped$n.png")
            // A 400 by 300 bitmap, already 4:3, filled with one colour and saved as PNG, so any
            // crop keeps the same colour.
            FileOutputStream(file).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            pick(screen, if (n == 0) ViewIds.add_image_button else ViewIds.addThumbAction, file)
            waitFor { screen.picgetEntriesWrapper.entries.size == n + 1 }
        }
        return id to screen
    }

    /** Taps the add button and answers the cropper with the file. */
    private fun pick(screen: BongPicgetConfigureActivity, button: Int, file: File) {
        screen.findViewById<View>(button).performClick()
        // the cropper is asked for a 4:3 crop; its answer comes back as CropImageActivity returns it
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        val options = asked.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!.getParcelable<CropImageOptions>(CropImage.CROP_IMAGE_EXTRA_OPTIONS)!!
        // fixAspectRatio is mapped to 1 or 0 so that one list compares all three settings.
        assertEquals(listOf(4, 3, 1), listOf(options.aspectRatioX, options.aspectRatioY, if (options.fixAspectRatio) 1 else 0))
        val result = CropImage.ActivityResult(null, Uri.fromFile(file), null, floatArrayOf(), null, 0, null, 1)
        // The cropper's answer is delivered as RESULT_OK with the file's uri as the cropped
        // result.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
    }

    @Test
    fun withoutPictureAccessTheAddButtonAsksAndGrantingItOpensTheCropper() {
        // With the picture permission denied, the add button has to ask before opening the
        // cropper.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, BongPicgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, shadowOf(manager).createWidget(BongPicget::class.java, LayoutIds.dotu))
        val screen = Robolectric.buildActivity(BongPicgetConfigureActivity::class.java, intent).setup().get()
        screen.findViewById<View>(ViewIds.add_image_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Holds the request code and permissions the screen asked for; they are answered below.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).nextStartedActivityForResult.intent.action)
        // from Android 13 on the storage write is always refused; the pictures are granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The system's answer is delivered by calling onRequestPermissionsResult directly. The
        // grant just above makes any later permission check by the screen agree with it.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        // The cropper being started, recognised by its options bundle, shows the grant was acted
        // on.
        assertTrue(shadowOf(screen).nextStartedActivityForResult.intent.hasExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE))
    }

    @Test
    fun aFileThatIsNoPictureShowsTheMessageAndAddsNoPicture() {
        val (_, screen) = placeAndConfigure()
        // The paths from before the bad pick must be unchanged afterwards.
        val before = screen.picgetEntriesWrapper.entries.map { it.path }
        pick(screen, ViewIds.addThumbAction, File(app.cacheDir, "notes.txt").apply { writeText("not a picture") })
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not add image.Please try again.", ShadowToast.getTextOfLatestToast())
        // One more idle lets any work queued after the toast finish before the entries are
        // compared.
        ShadowLooper.idleMainLooper()
        assertEquals(before, screen.picgetEntriesWrapper.entries.map { it.path })
    }

    @Test
    fun configuringTwoPicturesAndApplyingShowsTheFirstWithTheDateAndClock() {
        val (id, screen) = placeAndConfigure()
        // Waits for the thumbnail list to lay out its three children before Apply is tapped.
        waitFor { screen.findViewById<RecyclerView>(ViewIds.thumbs_list).childCount == 3 }
        screen.findViewById<View>(ViewIds.apply_button).performClick()
        // the first Apply of the day explains task killers and applies once its delay has run
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.info), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // Advances the main looper's clock six seconds so the dialog's delay has passed before
        // Continue is tapped.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        dialog.findViewById<View>(R.id.bt_continue).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Of the logged events whose names start with PICGET, the last must be PICGET_SET.
        assertEquals("PICGET_SET", FirebaseAnalytics.getInstance(app).loggedEvents.map { it.name }.last { it.startsWith("PICGET") })

        // The widget is drawn only after Apply, so this waits for the saved activePicget to become
        // 0 before sampling.
        waitFor { config(id).activePicget == 0 }
        assertEquals(1, shown(id))
        // the date lines are drawn in white over the bottom of the picture, the clock beside it
        val card = card(id)!!
        // There must be some pure white pixel in the bottom quarter and none in the top-left
        // quarter. The solid pictures hold no white, so white can only come from the text.
        assertTrue((card.height * 3 / 4 until card.height).any { y -> (0 until card.width).any { x -> card.getPixel(x, y) == Color.WHITE } })
        assertFalse((0 until card.height / 2).any { y -> (0 until card.width / 2).any { x -> card.getPixel(x, y) == Color.WHITE } })
        // h:mm is the 12-hour format without a leading zero.
        assertEquals("h:mm", widget(id).findViewById<TextClock>(ViewIds.clock).format12Hour)
    }

    @Test
    fun nextShowsTheSecondPictureAndPreviousTheFirst() {
        val (id, screen) = placeAndConfigure()
        // Saving the last computed day first lets Apply go straight through, without the
        // once-a-day dialog seen in the previous test.
        SettingsPrefs.saveLastComputedDay(app)
        screen.findViewById<View>(ViewIds.apply_button).performClick()
        waitFor { config(id).activePicget == 0 }
        // Each tap waits for a new card object. left_2b steps forward to picture 2, and
        // flip_view_2b steps back to picture 1.
        tap(id, ViewIds.flip_view_left_2b)
        assertEquals(2, shown(id))
        tap(id, ViewIds.flip_view_2b)
        assertEquals(1, shown(id))
    }

    @Test
    fun aTapPausesTheSlideshowAndTheArrowsStillStepOne() {
        val (id, screen) = placeAndConfigure()
        SettingsPrefs.saveLastComputedDay(app)
        screen.findViewById<View>(ViewIds.apply_button).performClick()
        waitFor { config(id).activePicget == 0 }
        // The card view itself toggles the pause: one tap sets flipped in the saved config and
        // shows pauseIndicator.
        tap(id, ViewIds.flip_view_right_2b)
        assertTrue(config(id).flipped)
        assertEquals(View.VISIBLE, widget(id).findViewById<View>(ViewIds.pauseIndicator).visibility)
        assertEquals(1, shown(id))
        // the periodic update keeps a paused picture
        redraw(id) { BongPicget.updateWidget(app, manager, id) }
        assertEquals(1, shown(id))
        tap(id, ViewIds.flip_view_left_2b)
        assertEquals(2, shown(id))
        // a second tap resumes on the picture shown
        tap(id, ViewIds.flip_view_right_2b)
        assertFalse(config(id).flipped)
        assertEquals(View.GONE, widget(id).findViewById<View>(ViewIds.pauseIndicator).visibility)
        assertEquals(2, shown(id))
    }

    @Test
    fun deletingTheWidgetRemovesItsSettingsAndPictures() {
        val (id, _) = placeAndConfigure()
        val folder = File(app.dataDir, "app_picgets_$id")
        // Both picked pictures are stored in the widget's own app_picgets_ folder under dataDir.
        assertEquals(2, folder.list()!!.size)
        // the host's broadcast, delivered as the system does to the manifest's provider
        BongPicget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertNull(BongPicgetConfigureActivity.loadWidgetPrefs(app, id))
        assertFalse(folder.exists())
    }

    @Test
    @Config(shadows = [FrameworkMediaBitmap::class, RejectingWidgetManager::class])
    fun anUpdateTheHostRejectsEveryTimeReportsAnErrorAndKeepsThePicture() {
        val (id, screen) = placeAndConfigure()
        screen.finish()
        // three pictures, so that the four tries would not step the index back to where it was
        val stored = Gson().toJson(config(id).apply { entries.add(entries[0]) })
        BongPicgetConfigureActivity.saveEntry(app, id, stored)
        val events = FirebaseAnalytics.getInstance(app)
        val logged = events.loggedEvents.size
        BongPicget.updateWidget(app, manager, id)
        // Only events logged after the mark count. single then fails if more than one PIGET_
        // status was logged.
        waitFor { events.loggedEvents.drop(logged).any { it.name.startsWith("PIGET_") } }
        val status = events.loggedEvents.drop(logged).single { it.name.startsWith("PIGET_") }
        assertEquals("PIGET_ERROR", status.name)
        // The failed update reports 4 in its RETRY parameter.
        assertEquals(4, status.params.getInt("RETRY"))
        // The saved config must equal the stored JSON exactly, so the failed tries leave the
        // picture index where it was.
        assertEquals(stored, BongPicgetConfigureActivity.loadWidgetPrefs(app, id))
    }

    @Test
    fun reconfiguringLoadsTheSavedPicturesAndASavedConfigWithoutThemOpensEmpty() {
        val (id, _) = placeAndConfigure()
        val again = Intent(app, BongPicgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("RECONFIG", true)
        val reopened = Robolectric.buildActivity(BongPicgetConfigureActivity::class.java, again).setup().get()
        assertEquals(2, reopened.picgetEntriesWrapper.entries.size)

        // A saved config whose entries field is null must open the screen with no pictures rather
        // than fail.
        BongPicgetConfigureActivity.saveEntry(app, id, "{\"entries\":null}")
        val empty = Robolectric.buildActivity(BongPicgetConfigureActivity::class.java, again).setup().get()
        // A visible add button marks the empty state, since it only appears once loading has
        // finished.
        waitFor { empty.findViewById<View>(ViewIds.add_image_button).visibility == View.VISIBLE }
        assertEquals(0, empty.picgetEntriesWrapper.entries.size)
    }

    @Test
    fun theWatermarkIsDrawnUnlessPremium() {
        val (id, _) = placeAndConfigure()
        var data: WidgetData? = null
        // buildDefaultPackage also answers through a listener, so its result is awaited like the
        // other asynchronous steps.
        WidgetDataHelper.buildDefaultPackage(app, object : WidgetDataListener {
            override fun onDataLoaded(data2: WidgetData) { data = data2 }
        })
        waitFor { data != null }
        val free = WidgetRenderer.getInstance().drawDefaultCard(app, config(id), data)
        // Writes 6 under DnRqkxLK in the default prefs, the value that made isPremium true in the
        // billing checks, before drawing again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DnRqkxLK", 6).commit()
        val premium = WidgetRenderer.getInstance().drawDefaultCard(app, config(id), data)
        // sameAs compares pixels, so the free and premium cards must differ somewhere.
        assertFalse(free.sameAs(premium))
    }
}
