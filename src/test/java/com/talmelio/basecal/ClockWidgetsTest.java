/*
 * Robolectric tests for the clock widgets, run against a shadow AppWidgetManager that keeps each
 * widget's latest rendered view tree. Each test creates a widget id and drives its configure
 * activity by clicks. It then polls with DateWidgetsTest.await until the update, written off the
 * main thread, shows the expected TextClock format. Only then does it check zones, the drawn date
 * bitmaps, the last analytics events and which activity a tap starts. The setup runs before every
 * test and writes two settings so that neither the terms screen nor the daily dialog starts while
 * a screen opens; the last test clears the first setting to see the terms start.
 */
package com.talmelio.basecal;

import static com.talmelio.basecal.DateWidgetsTest.await;
import static com.talmelio.basecal.DateWidgetsTest.lastEvents;
import static com.talmelio.basecal.DateWidgetsTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextClock;

import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.activity.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;

/** The clock widgets: configure (12/24 h, the calendar's zone, colour), Apply, then the update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Helpers call getViewFor on every use rather than keeping a view, so each read sees the
     * widget's latest rendering.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void acceptTermsAndDailyDialog() {
        SettingsPrefs.INSTANCE.setPrimaryFlag(app, true);
        SettingsPrefs.INSTANCE.saveLastComputedDay(app);
    }

    /**
     * Passes the widget id as the extra a configure screen expects and runs the activity through
     * create, start and resume with setup().
     */
    private <T extends Activity> T open(Class<T> screen, int id) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    private TextClock clock(int id, int view) {
        return widgets.getViewFor(id).findViewById(view);
    }

    private Bitmap bitmap(int id, int view) {
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(view)).getDrawable()).getBitmap();
    }

    /**
     * True when any pixel is fully opaque with red above 200; e.g. 0xFFE53935 counts (alpha 255,
     * red 229), while the same colour at alpha 0x80 does not.
     */
    private static boolean drawn(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) == 255 && Color.red(p) > 200);
    }

    /**
     * Clicks a view on the rendered widget and returns the class of the activity that click
     * started; it throws when nothing was started, because getNextStartedActivity then returns
     * null.
     */
    private String tap(int id, int view) {
        widgets.getViewFor(id).findViewById(view).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Configures a CalTimeWidget; the zone switch has no id, only its label. */
    private void configureClock(int id, boolean hours24, boolean zone) {
        CalTimeWidgetConfigureActivity screen = open(CalTimeWidgetConfigureActivity.class, id);
        // Every call makes an explicit format choice: radio_btn_id1 for 24 hours, icon_btn_id1
        // otherwise.
        screen.findViewById(hours24 ? ViewIds.radio_btn_id1 : ViewIds.icon_btn_id1).performClick();
        ArrayList<View> zoneSwitch = new ArrayList<>();
        // The match is made on the visible label text, so changing that string breaks the lookup;
        // get(0) below throws when nothing matched, but only when zone is true.
        screen.getWindow().getDecorView().findViewsWithText(zoneSwitch, "Time of Bangladesh", View.FIND_VIEWS_WITH_TEXT);
        if (zone) zoneSwitch.get(0).performClick();
        screen.findViewById(ViewIds.confirm_btn).performClick();
        // The host treats a configure screen that does not return RESULT_OK as a cancelled widget,
        // so confirm must set it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void clockIn24HoursAndTheCalendarZoneWithBothDateLabels() {
        int id = widgets.createWidget(CalTimeWidget.class, LayoutIds.calxfour);
        configureClock(id, true, true);
        // The "HH" pattern on the clock is the sign that the configured settings have reached the
        // widget; the asserts below read that same rendering.
        await(() -> "HH".contentEquals(clock(id, ViewIds.ok_btn).getFormat12Hour()));
        // With the zone switch on, both clock views, ok_btn and forward_btn, carry the calendar's
        // zone id rather than the device's.
        assertEquals("Asia/Dhaka", clock(id, ViewIds.ok_btn).getTimeZone());
        assertEquals("Asia/Dhaka", clock(id, ViewIds.forward_btn).getTimeZone());
        assertTrue(drawn(bitmap(id, ViewIds.backward_btn)) && drawn(bitmap(id, ViewIds.bnext_btn)));
        // Configuring the 1x4 clock in 24 hours logs its widget event and then the 24-hour event,
        // so these are the last two.
        assertEquals(Arrays.asList("TIME_WIDGET_1X4", "TIME_WIDGET_24_1X4"), lastEvents(app, 2));
        assertEquals(StarterActivity.class.getName(), tap(id, ViewIds.ok_btn));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tiledClockInItsColourReconfiguresFromTheClocks() {
        // The default zone is UTC only while the configure screen is built, so whatever the screen
        // reads from it during setup sees UTC; the device's zone is put back right after, so the
        // rest of this test and later tests run in it.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        int id = widgets.createWidget(CalTimeWidgetOneXFour.class, LayoutIds.calxone);
        CalTimeWidgetOneXFourConfigureActivity screen = open(CalTimeWidgetOneXFourConfigureActivity.class, id);
        TimeZone.setDefault(device);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.timeZoneToggle).getVisibility());
        screen.findViewById(ViewIds.pickerSky).performClick();
        ((SeekBar) screen.findViewById(ViewIds.seekBarTransparency)).setProgress(40);
        screen.findViewById(ViewIds.radio24Hours).performClick();
        screen.findViewById(ViewIds.timeZoneToggle).performClick();
        // The screen's own preview clocks must already show the chosen format and zone before
        // Apply is pressed.
        await(() -> "HH".contentEquals(((TextClock) screen.findViewById(ViewIds.hourClock)).getFormat12Hour())
                && "Asia/Dhaka".equals(((TextClock) screen.findViewById(ViewIds.companionClock)).getTimeZone()));
        screen.findViewById(ViewIds.applyButton).performClick();

        await(() -> "HH".contentEquals(clock(id, ViewIds.ok_btn).getFormat12Hour()));
        assertEquals("Asia/Dhaka", clock(id, ViewIds.ok_btn).getTimeZone());
        assertEquals(84f, clock(id, ViewIds.ok_btn).getTextSize(), 0.5f); // 42 sp at density 2
        Bitmap tile = bitmap(id, ViewIds.iconView_id1);
        // The top-centre pixel, two rows down, must be the sky colour at alpha 215, because near
        // expects 255 - 40 for a seek bar progress of 40.
        assertTrue(near(tile.getPixel(tile.getWidth() / 2, 2), Color.parseColor("#0288d1"), 40));
        assertTrue(drawn(bitmap(id, ViewIds.backward_btn)) && drawn(bitmap(id, ViewIds.bnext_btn)));
        assertEquals(Arrays.asList("CLASSIC_WIDGET", "CLASSIC_24"), lastEvents(app, 2));

        // Tapping overlay reopens this configure screen for the same id with RECONFIG set, while
        // bnext_btn opens the app.
        widgets.getViewFor(id).findViewById(ViewIds.overlay).performClick();
        Intent reconfigure = shadowOf(app).getNextStartedActivity();
        assertEquals(CalTimeWidgetOneXFourConfigureActivity.class.getName(), reconfigure.getComponent().getClassName());
        assertEquals(id, reconfigure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(reconfigure.getBooleanExtra("RECONFIG", false));
        assertEquals(StarterActivity.class.getName(), tap(id, ViewIds.bnext_btn));
    }

    @Test
    public void eachClockKeepsItsOwnFormatAndZoneAndDeletingRemovesIt() {
        int[] ids = widgets.createWidgets(CalTimeWidget.class, LayoutIds.calxfour, 2);
        configureClock(ids[0], false, false);
        configureClock(ids[1], true, true);
        // One onUpdate covers both ids, so each widget's rendering must come from settings stored
        // under its own id.
        new CalTimeWidget().onUpdate(app, AppWidgetManager.getInstance(app), ids);
        await(() -> "HH".contentEquals(clock(ids[1], ViewIds.ok_btn).getFormat12Hour()));
        // The 12-hour widget keeps "h" and a null zone, which TextClock takes as the device's
        // default zone.
        assertEquals("h", clock(ids[0], ViewIds.ok_btn).getFormat12Hour().toString());
        assertNull(clock(ids[0], ViewIds.ok_btn).getTimeZone());
        assertEquals("Asia/Dhaka", clock(ids[1], ViewIds.forward_btn).getTimeZone());

        new CalTimeWidget().onDeleted(app, new int[] {ids[1]});
        // After onDeleted, loading settings for the deleted id no longer returns its stored
        // 24-hour choice.
        assertFalse(CalTimeWidget.loadSettings(app, ids[1]).is24Hours);
    }

    @Test
    public void theTiledClockOpensTheTermsOnce() {
        // With the flag cleared, the configure screen starts TermsActivity; the null check after
        // it proves there is exactly one start. Id 7 was never created as a widget.
        SettingsPrefs.INSTANCE.setPrimaryFlag(app, false);
        open(CalTimeWidgetOneXFourConfigureActivity.class, 7);
        assertEquals(TermsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
