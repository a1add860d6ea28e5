/*
 * Configures one instance of the 1x4 time widget. onCreate reads the widget id from the launching
 * intent, loads that widget's stored settings into fields and controls, and draws a first preview.
 * Each change to the 12/24-hour choice or the time-zone switch, and each color change through
 * refreshPreview(int), writes the current choices to this widget's prefs and redraws the preview
 * tiles and clocks. Apply may first show a delay dialog, at most once per stored day. saveWidget
 * then writes the remaining values, updates the widget through CalTimeWidgetOneXFour and returns
 * RESULT_OK.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import clock.CalendarClock;
import app.core.FirebaseHelper;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import app.tornevel.DelayDialog;
import app.tornevel.DelayDialogCallback;
import app.tornevel.DelayDialogConfigs;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import resources.ThemeRes;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.style.TileStyle;
import app.widget.GlassTileRenderer;


/**
 * Configuration screen for the CalTimeWidgetOneXFour widget. Every setting is stored in the
 * SharedPreferences file named "com.talmelio.basecal.CalTimeWidgetOneXFour", keyed by widget id.
 */
public class CalTimeWidgetOneXFourConfigureActivity extends ColorThemeActivity
{
    /**
     * Holds INVALID_APPWIDGET_ID until onCreate reads EXTRA_APPWIDGET_ID. Every prefs key and the
     * provider update use this id, so nothing may save before onCreate has set it.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private SwitchCompat timezoneSwitch;

    /**
     * Apply goes straight to saveWidget unless the delayDialogEnabled resource is true and
     * SettingsPrefs reports that the last computed day is not today. In that case the dialog is
     * shown and saving waits for onConfirm.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = CalTimeWidgetOneXFourConfigureActivity.this;
            boolean todayCheckNeeded = getResources().getBoolean(BoolRes.delayDialogEnabled) && !SettingsPrefs.instance.isLastComputedDayToday(CalTimeWidgetOneXFourConfigureActivity.this);
            if (todayCheckNeeded) {
                DelayDialogConfigs configs = new DelayDialogConfigs(false,
                        getString(ResourceIds.delayTitle),
                        getString(ResourceIds.delayMessage),
                        getString(ResourceIds.delayAction),
                        false,
                        new DelayDialogCallback() {
                            // Saving happens only on confirm. onCancel does nothing, so the screen
                            // stays open and Apply can be pressed again.
                            @Override
                            public void onConfirm(boolean isFromTimer) { saveWidget(context);}
                            @Override
                            public void onCancel() {}
                        },
                        false, false , false);
                DelayDialog.INSTANCE.show(context, configs, 5000);
                // The day is stored as soon as the dialog is shown, whether or not the user then
                // confirms.
                SettingsPrefs.instance.saveLastComputedDay(context);
            }
            else {
                saveWidget(context);
            }
        }
    };

    /**
     * Writes color, transparency and the edition flag under this widget id and marks the color as
     * custom. The 24-hour and time-zone flags are not written here, because updatePreviews stores
     * them each time its data callback runs.
     */
    private void saveWidget(Context context) {
        // set widget preferences
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ColorThemeActivity.saveWidgetColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId, themeColor);
        ColorThemeActivity.saveWidgetTransLevel("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId, transparency);
        ColorThemeActivity.saveWidgetVers("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId, editionEnabled);
        ColorThemeActivity.saveWidgetCustomColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId, true);
        // Runs after every write above, so the widget is rendered with the values just stored.
        CalTimeWidgetOneXFour.updateWidget(context, appWidgetManager, appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The host keeps a new widget only when it receives RESULT_OK with EXTRA_APPWIDGET_ID.
        // Until this point the result is the RESULT_CANCELED set in onCreate.
        setResult(RESULT_OK, resultValue);

        FirebaseHelper.INSTANCE.logEvent(this, "CLASSIC_WIDGET", null);
        FirebaseHelper.INSTANCE.logEvent(this, is24Hours ? "CLASSIC_24" : "CLASSIC_12", null);
        // editionEnabled is stored as the text "true" or "false".
        FirebaseHelper.INSTANCE.setUserProperty(context, "old_widget_user", String.valueOf(editionEnabled));

        //if we are from re-configure widget
        if(getIntent().getBooleanExtra("RECONFIG", false)) {
            // The argument is false when this activity is the task root, which moveTaskToBack
            // accepts only from the root, and true otherwise. Either way the whole task goes to
            // the back before finish.
            moveTaskToBack(!isTaskRoot());
        }

        finish();
    }

    /**
     * Must run after setContentView, because it looks up controls in that layout. A key that was
     * never written reads as false, so a new widget starts in 12-hour mode with the time-zone
     * switch off.
     */
    private void loadSettings() {
        themeColor = ColorThemeActivity.getWidgetColor("com.talmelio.basecal.CalTimeWidgetOneXFour", this, appWidgetId);
        transparency = ColorThemeActivity.getWidgetTransLevel("com.talmelio.basecal.CalTimeWidgetOneXFour", this, appWidgetId);
        is24Hours = CalTimeWidgetOneXFourConfigureActivity.read24HourPref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, appWidgetId);
        useTimeZone = CalTimeWidgetOneXFourConfigureActivity.readTimeZonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, appWidgetId);
        editionEnabled = ColorThemeActivity.isWidgetVers("com.talmelio.basecal.CalTimeWidgetOneXFour", this, appWidgetId);

        ((AppCompatRadioButton)findViewById(ViewIds.radio24Hours)).setChecked(is24Hours);
        ((SwitchCompat)findViewById(ViewIds.timeZoneToggle)).setChecked(useTimeZone);
        ((SwitchCompat)findViewById(ViewIds.editionToggle)).setChecked(editionEnabled);
    }

    /**
     * Removes four keys for this id from the fixed prefs file in a single apply. Each key is a
     * prefix plus the id, e.g. widget 7 gives "appwidgetis24h_7".
     */
    static void clearWidgetPrefs(Context ctx, int widgetId) {
        SharedPreferences prefs = ctx.getSharedPreferences("com.talmelio.basecal.CalTimeWidgetOneXFour", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.remove("appwidgetrows_" + widgetId);
        prefsEditor.remove("appwidgetis24h_" + widgetId);
        prefsEditor.remove("appwidgetisasmlng_" + widgetId);
        prefsEditor.remove("appwidgetcols_" + widgetId);
        prefsEditor.apply();
    }

    /**
     * Takes the prefs file name as a parameter. A missing key returns false, meaning 12-hour.
     */
    static boolean read24HourPref(String prefName, Context ctx, int widgetId) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetis24h_" + widgetId, false);
    }

    /**
     * Uses the same key scheme with the "appwidgetistzone_" prefix, and returns false when the key
     * was never written.
     */
    static boolean readTimeZonePref(String prefName, Context ctx, int widgetId) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetistzone_" + widgetId, false);
    }

    /**
     * apply saves to disk asynchronously, but the in-memory value changes at once, so a read that
     * comes right after already sees the new flag.
     */
    static void write24HourPref(String prefName, Context ctx, int widgetId, boolean is24Hours) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("appwidgetis24h_" + widgetId, is24Hours);
        prefsEditor.apply();
    }

    static void writeTimeZonePref(String prefName, Context ctx, int widgetId, boolean useTimeZone) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("appwidgetistzone_" + widgetId, useTimeZone);
        prefsEditor.apply();
    }

    /**
     * These are the current choices. loadSettings fills them from prefs in onCreate, and the click
     * handlers change them before each preview.
     */
    private boolean is24Hours = false;
    private boolean useTimeZone = false;

    /**
     * Gives the click handlers and onCreate the same redraw path as the color override at the end
     * of the class.
     */
    private void refreshPreview() {
        updatePreviews();
    }

    /**
     * All work happens in the onDataLoaded callback of buildDefaultPackage, once the default data
     * is ready. The current choices are written to this widget's prefs before the style is fetched
     * through CalTimeWidgetOneXFour.loadSettings for the same id. Because these writes happen on
     * every preview, the choices stay in prefs even if the user later cancels.
     */
    private void updatePreviews() {
        WidgetDataHelper.INSTANCE.buildDefaultPackage(this, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {

                saveWidgetColor("com.talmelio.basecal.CalTimeWidgetOneXFour", CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId, themeColor);
                write24HourPref("com.talmelio.basecal.CalTimeWidgetOneXFour", CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId, is24Hours);
                ColorThemeActivity.saveWidgetTransLevel("com.talmelio.basecal.CalTimeWidgetOneXFour", CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId, transparency);
                ColorThemeActivity.saveWidgetVers("com.talmelio.basecal.CalTimeWidgetOneXFour", CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId, editionEnabled);
                CalTimeWidgetOneXFourConfigureActivity.writeTimeZonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId, useTimeZone);

                // draw bitmaps
                final TileStyle style = CalTimeWidgetOneXFour.loadSettings(CalTimeWidgetOneXFourConfigureActivity.this, appWidgetId);
                // The tile and both labels are drawn from one style. renderLabel gets false for
                // labelPreview and true for altLabelPreview.
                Bitmap theImage = GlassTileRenderer.getInstance().renderDefaultTile(CalTimeWidgetOneXFourConfigureActivity.this, style);
                ((ImageView)findViewById(ViewIds.tilePreview)).setImageBitmap(theImage);

                ((ImageView)findViewById(ViewIds.labelPreview)).setImageBitmap(GlassTileRenderer.getInstance().renderLabel(CalTimeWidgetOneXFourConfigureActivity.this, style, false, widgetData));
                ((ImageView)findViewById(ViewIds.altLabelPreview)).setImageBitmap(GlassTileRenderer.getInstance().renderLabel(CalTimeWidgetOneXFourConfigureActivity.this, style, true, widgetData));

                TextClock hourClock = findViewById(ViewIds.hourClock);
                TextClock companionClock = findViewById(ViewIds.companionClock);
                // Using the same pattern for the 12-hour and 24-hour formats makes the clock
                // ignore the device setting. At 14:05, "HH" shows "14" and "h" shows "2".
                String formatString = style.is24Hours ? "HH" : "h";
                hourClock.setFormat12Hour(formatString);
                hourClock.setFormat24Hour(formatString);

                // Both clocks get the zone named by the clockTimeZone string. Passing null puts
                // them back on the device's default zone.
                if (style.isTimezone) {
                    String tzName = getString(ResourceIds.clockTimeZone);
                    hourClock.setTimeZone(tzName);
                    companionClock.setTimeZone(tzName);
                }
                else {
                    companionClock.setTimeZone(null);
                    hourClock.setTimeZone(null);
                }


            }
        });
    }

    /**
     * This listener is attached only to the two format radios. The radio24Hours id selects
     * 24-hour, any other id selects 12-hour, and a null view is ignored.
     */
    View.OnClickListener formatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                if(v.getId() == ViewIds.radio24Hours) {
                    set24Hours(v);
                } else {
                    set12Hours(v);
                }
            }
        }
    };

    /**
     * Finishes with the RESULT_CANCELED set in onCreate. Prefs already written by previews are
     * left in place.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getIntent().getBooleanExtra("RECONFIG", false)) {
                moveTaskToBack(!isTaskRoot());
            }
            finish();
        }
    };

    /**
     * The view is cast to SwitchCompat, so this handler must only be wired to a switch. A null
     * view is ignored.
     */
    public void manageTimezone(View view) {
        if (view != null) {
            useTimeZone = ((SwitchCompat)view).isChecked();
            refreshPreview();
        }
    }

    /**
     * Any other request or result code is ignored, so RESULT_OK from that screen leaves
     * configuration open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 348 is the request code used for TermsActivity in onCreate. Backing out of the terms
        // screen therefore closes configuration.
        if (348 == requestCode && RESULT_CANCELED == resultCode) {
            // user cancelled, close
            finish();
        }
    }

    /**
     * Behaves the same as the close button.
     */
    @Override
    public void onBackPressed() {
        if(getIntent().getBooleanExtra("RECONFIG", false)) {
            moveTaskToBack(!isTaskRoot());
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that any exit before Apply, including the invalid-id exit below, reports
        // cancellation to the host.
        setResult(RESULT_CANCELED);
        // Placed before setContentView so the layout is inflated with the config theme.
        setTheme(ThemeRes.configTheme);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Returns before setContentView, so none of the view lookups below run.
            finish();
            return;
        }

        setContentView(LayoutIds.timeWidgetConfigure);
        timezoneSwitch = findViewById(ViewIds.configSwitch);

        loadSettings();
        bindViews();

        findViewById(ViewIds.applyButton).setOnClickListener(applyClickListener);
        findViewById(ViewIds.closeButton).setOnClickListener(cancelClickListener);
        findViewById(ViewIds.radio12Hours).setOnClickListener(formatClickListener);
        findViewById(ViewIds.radio24Hours).setOnClickListener(formatClickListener);

        // The edition and time-zone switches stay at their layout visibility unless these checks
        // pass. The time-zone switch appears only when CalendarClock.isLocalZone says the
        // calendarZone string is not the local zone.
        if (getResources().getBoolean(BoolRes.editionSwitchEnabled)) {
            findViewById(ViewIds.editionToggle).setVisibility(View.VISIBLE);
        }
        if (!CalendarClock.isLocalZone(getString(ResourceIds.calendarZone))) {
            findViewById(ViewIds.timeZoneToggle).setVisibility(View.VISIBLE);
        }

        // Draws the first preview from the values loadSettings just read.
        refreshPreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so it also runs when the screen comes back
        // into view.
        updateSeekBars();
    }

    /**
     * The view parameter is unused. Only the field changes before the redraw.
     */
    public void set12Hours(View view) {
        is24Hours = false;
        refreshPreview();
    }

    public void set24Hours(View view) {
        is24Hours = true;
        refreshPreview();
    }

    /**
     * The color argument is unused, because updatePreviews reads themeColor and the other fields
     * directly.
     */
    @Override
    public void refreshPreview(int color) {
        updatePreviews();
    }
}
