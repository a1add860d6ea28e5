/*
 * Robolectric tests for the date widgets, plus the static helpers that the clock tests reuse. Each
 * test creates a widget id and drives a ColorThemeActivity subclass through a colour picker, the
 * transparency seek bar and confirm. It then polls until the provider's update, built off the main
 * thread, has put a tile bitmap on the widget image in that colour and alpha. The image's content
 * description is checked against today's date in the Asia/Dhaka zone, and the last analytics
 * events against the chosen widget and transparency. Colour and transparency are stored per widget
 * id, which the last test checks across two ids and a deletion.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.v2.basecal.activity.StarterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.R;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import clock.CalendarClock;

/** The date widgets: configure (colour, transparency, Apply), then the provider's update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void acceptTerms() {
        SettingsPrefs.INSTANCE.setPrimaryFlag(app, true);
    }

    /** Idles the main looper until the widget data, built off the main thread, has arrived. */
    static void await(BooleanSupplier done) {
        // Polls for at most ten seconds of wall time, idling the main looper between 10 ms sleeps
        // so that posted results get delivered. The condition is read once more at the end, so the
        // assert fails the test only if it still does not hold.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the names of the most recent count analytics events, in logged order; with fewer
     * than count events the negative start index makes subList throw.
     */
    static List<String> lastEvents(Application app, int count) {
        List<String> names = FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
        return names.subList(names.size() - count, names.size());
    }

    /**
     * Builds the screen for the widget id, clicks the picker, sets the seek bar progress to trans
     * and presses confirm; the returned activity lets callers check its result code and preview.
     */
    private <T extends ColorThemeActivity> T configure(Class<T> screen, int id, int picker, int trans) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        activity.findViewById(picker).performClick();
        ((SeekBar) activity.findViewById(ViewIds.seekBarTransparency)).setProgress(trans);
        activity.findViewById(ViewIds.confirm_btn).performClick();
        return activity;
    }

    private ImageView image(int id) {
        return widgets.getViewFor(id).findViewById(ViewIds.widgetImage);
    }

    /** Waits until the widget's tile is drawn in the colour with alpha 255 - trans. */
    private void awaitTile(int id, int color, int trans) {
        await(() -> {
            // Returns false until a drawable is present, so the cast below never sees null.
            if (image(id).getDrawable() == null) return false;
            Bitmap tile = ((BitmapDrawable) image(id).getDrawable()).getBitmap();
            // Samples one pixel a tenth of the way across at mid height; e.g. a 200×100 tile is
            // read at (20, 50).
            return near(tile.getPixel(tile.getWidth() / 10, tile.getHeight() / 2), color, trans);
        });
    }

    /** The pixel has alpha 255 - trans and the colour, within the rounding of translucent pixels. */
    static boolean near(int pixel, int color, int trans) {
        // Alpha must match exactly, while each channel may differ by 2; e.g. with trans 100 and
        // #388e3c, a pixel with alpha 155 and red 57, green 143, blue 59 passes, while alpha 154
        // fails.
        return Color.alpha(pixel) == 255 - trans && Math.abs(Color.red(pixel) - Color.red(color)) <= 2
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 2 && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 2;
    }

    private void assertShowsToday(int id) {
        // The expected text is the long weekday, then the day of month through NumberLocalizer
        // with %02d, then the month name. Calendar.MONTH is zero-based and DAY_OF_WEEK runs from 1
        // for Sunday to 7, so the weekday array is read at DAY_OF_WEEK - 1, which is index 0 for
        // Sunday.
        Calendar today = CalendarClock.getCalendar("Asia/Dhaka");
        String english = NumberLocalizer.formatLocalizedInt(today.get(Calendar.DAY_OF_MONTH), "%02d", app) + " "
                + app.getResources().getStringArray(ArrayRes.months)[today.get(Calendar.MONTH)];
        String weekday = app.getResources().getStringArray(ArrayRes.weekdaysLong)[today.get(Calendar.DAY_OF_WEEK) - 1];
        String text = image(id).getContentDescription().toString();
        // The whole description is the failure message, so a mismatch shows what the widget
        // actually carries.
        assertTrue(text, text.startsWith(weekday + ", " + english) && text.contains("তারিখ ১৪"));
    }

    @Test
    public void oneByOneAfterTheDailyDialogShowsTodayInItsColourAndOpensTheApp() {
        int id = widgets.createWidget(CalWidgetOne.class, LayoutIds.widgetTile);
        // Unlike the other tests, this one never calls saveLastComputedDay, so after six seconds
        // of looper time the daily dialog is up and its continue button must be pressed before the
        // tile is awaited.
        Activity screen = configure(CalWidgetOneConfigureActivity.class, id, ViewIds.pickerForest, 100);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_continue).performClick();
        awaitTile(id, Color.parseColor("#388e3c"), 100);
        assertShowsToday(id);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Transparency 100 logs WIG_TRANS after the 1x1 event, whereas the 2x1 test with 0 logs
        // WIG_NON_TRANS.
        assertEquals(Arrays.asList("WIDGET_1X1", "WIG_TRANS"), lastEvents(app, 2));

        image(id).performClick();
        assertEquals(StarterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoByOneShowsTodayInItsColourUnderASampleRegionalDate() {
        SettingsPrefs.INSTANCE.saveLastComputedDay(app);
        int id = widgets.createWidget(CalWidgetOneXTwo.class, LayoutIds.widgetTile);
        Activity screen = configure(CalWidgetOneTwoConfigureActivity.class, id, ViewIds.pickerRose, 0);
        // The configure screen's sample regional date is checked straight after confirm, before
        // any widget update is awaited.
        assertEquals("২৩", ((TextView) screen.findViewById(ViewIds.dateDay)).getText());
        assertEquals("শ্রাবণ", ((TextView) screen.findViewById(ViewIds.dateMonth)).getText());
        awaitTile(id, Color.parseColor("#d81b60"), 0);
        assertShowsToday(id);
        assertEquals(Arrays.asList("WIDGET_2X1", "WIG_NON_TRANS"), lastEvents(app, 2));
    }

    @Test
    public void largeOnePreviewsAndShowsTodayInItsColour() {
        SettingsPrefs.INSTANCE.saveLastComputedDay(app);
        int id = widgets.createWidget(CalWidgetPlus.class, LayoutIds.widgetTile);
        Activity screen = configure(CalWidgetPlusConfigureActivity.class, id, ViewIds.pickerSlate, 50);
        awaitTile(id, Color.parseColor("#607d8b"), 50);
        // The preview on the configure screen is checked only after the tile is ready, and by then
        // it must hold a drawable.
        assertNotNull(((ImageView) screen.findViewById(ViewIds.previewImage)).getDrawable());
        assertShowsToday(id);
        assertEquals(Arrays.asList("WIG_PLUS_TRANS"), lastEvents(app, 1));
    }

    @Test
    public void theCustomColourSwitchShowsAndHidesItsPanel() {
        int id = widgets.createWidget(CalWidgetPlus.class, LayoutIds.widgetTile);
        Activity screen = Robolectric.buildActivity(CalWidgetPlusConfigureActivity.class,
                new Intent(app, CalWidgetPlusConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        View panel = screen.findViewById(ViewIds.customColorPanel);
        ViewGroup parent = (ViewGroup) panel.getParent();
        // The switch is taken as the sibling directly before the panel in its parent, so this test
        // depends on that layout order.
        View customColour = parent.getChildAt(parent.indexOfChild(panel) - 1);
        customColour.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        customColour.performClick();
        // A second click hides the panel with GONE, not INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void eachIdKeepsItsOwnColourAndDeletingRemovesIt() {
        SettingsPrefs.INSTANCE.saveLastComputedDay(app);
        int[] ids = widgets.createWidgets(CalWidgetOneXTwo.class, LayoutIds.widgetTile, 2);
        configure(CalWidgetOneTwoConfigureActivity.class, ids[0], ViewIds.pickerMint, 30);
        configure(CalWidgetOneTwoConfigureActivity.class, ids[1], ViewIds.pickerCoral, 0);
        // A single update covers both ids, and each tile must come out in its own colour and
        // alpha; e.g. 30 gives alpha 225 for the first and 0 gives 255 for the second.
        new CalWidgetOneXTwo().onUpdate(app, AppWidgetManager.getInstance(app), ids);
        awaitTile(ids[0], Color.parseColor("#009688"), 30);
        awaitTile(ids[1], Color.parseColor("#e53935"), 0);

        new CalWidgetOneXTwo().onDeleted(app, new int[] {ids[0]});
        // This is the name of the preferences in which the 2x1 widget stores colour and
        // transparency for each id.
        String prefs = "com.talmelio.basecal.CalWidgetOneTwo";
        // After deletion the first id reads back #b71c1c and transparency 0 instead of its stored
        // colour at 30, while the untouched second id keeps #e53935.
        assertEquals(Color.parseColor("#b71c1c"), ColorThemeActivity.getWidgetColor(prefs, app, ids[0]));
        assertEquals(0, ColorThemeActivity.getWidgetTransLevel(prefs, app, ids[0]));
        assertEquals(Color.parseColor("#e53935"), ColorThemeActivity.getWidgetColor(prefs, app, ids[1]));
    }
}
