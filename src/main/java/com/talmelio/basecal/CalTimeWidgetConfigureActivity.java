/*
 * Configuration screen for a placed CalTimeWidget. It reads the widget id from the launching
 * intent, lets the user toggle the hour format, time zone and isEdition flags, and stores each
 * change at once in the com.talmelio.basecal.CalTimeWidget preferences. Every toggle goes through
 * saveSettings, which writes all four flags and redraws the preview with the same loadSettings and
 * renderer calls the widget uses. The result stays RESULT_CANCELED until saveWidget pushes the
 * widget and returns RESULT_OK with the id. A terms screen may be launched first, and confirming
 * can pass through a delay dialog gated by a resource flag and a stored day.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.talmelio.v2.basecal.activity.TermsActivity;

import app.core.FirebaseHelper;
import clock.CalendarClock;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import app.widget.GlassTileRenderer;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.style.TileStyle;
import app.ui.ThemeColors;
import app.tornevel.DelayDialog;
import app.tornevel.DelayDialogCallback;
import app.tornevel.DelayDialogConfigs;

/**
 * The configuration screen for the {@link CalTimeWidget}
 */
public class CalTimeWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Set from the launching intent in onCreate. It stays INVALID_APPWIDGET_ID if the extra is
     * absent, which makes onCreate finish.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * These flags mirror the on-screen choices, and saveSettings copies all of them to storage.
     * They start false, and onCreate stores them that way for a new id.
     */
    private boolean is24Hours = false;
    private boolean isLanguage = false;
    private boolean isTimezone = false;
    private boolean isEdition = false;

    /**
     * Pushes the widget with the stored settings, then returns RESULT_OK with the same id so the
     * host keeps the widget. It also logs the placement and the hour mode, then closes.
     */
    private void saveWidget(Context context) {

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        CalTimeWidget.updateWidget(context, widgetManager, widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        FirebaseHelper.INSTANCE.logEvent(this, "TIME_WIDGET_1X4", null);
        FirebaseHelper.INSTANCE.logEvent(this, is24Hours ? "TIME_WIDGET_24_1X4" : "TIME_WIDGET_12_1X4", null);
        finish();
    }

    /**
     * When the resource flag asks for it and the stored day is not today, shows DelayDialog with
     * 5000 and records today straight away, so a later tap on the same recorded day skips the
     * dialog. The widget is saved only from onConfirm, and onCancel leaves the screen open.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            final Context context = CalTimeWidgetConfigureActivity.this;
            boolean isConsentRequired = context.getResources().getBoolean(BoolRes.termsPromptEnabled);
            if (isConsentRequired && !SettingsPrefs.INSTANCE.isLastComputedDayToday(CalTimeWidgetConfigureActivity.this)) {
                DelayDialogConfigs configs = new DelayDialogConfigs(false, getString(ResourceIds.dialogTitle), getString(ResourceIds.dialogMessage), getString(ResourceIds.dialogConfirmText),
                        false, new DelayDialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(boolean isSettingsPresent) {
                        saveWidget(context);
                    }
                }, false, false, false);
                DelayDialog.INSTANCE.show(context, configs, 5000);
                SettingsPrefs.INSTANCE.saveLastComputedDay(context);
                return;
            }

            saveWidget(context);
        }
    };

    /**
     * radio_btn_id1 selects 24-hour, and icon_btn_id1, the other view this listener is attached
     * to, selects 12-hour.
     */
    View.OnClickListener hoursClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v != null) {
                if (v.getId() == ViewIds.radio_btn_id1) set24Hours(v);
                else set12Hours(v);
            }
        }
    };

    /**
     * Finishing here keeps the RESULT_CANCELED set in onCreate, so the host does not keep the new
     * widget.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CalTimeWidgetConfigureActivity.this.finish();
        }
    };

    /**
     * Removes the listed keys for this id in one editor. apply writes to disk asynchronously.
     */
    static void deleteWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.talmelio.basecal.CalTimeWidget", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidgetrows_" + appWidgetId);
        prefs.remove("appwidgetis24h_" + appWidgetId);
        prefs.remove("appwidgetisasmlng_" + appWidgetId);
        prefs.remove("appwidgetcols_" + appWidgetId);
        prefs.apply();
    }

    /**
     * These getters read from the preference file named by widgetKey and return false for an
     * absent key.
     */
    static boolean getIs24Hours(String widgetKey, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetis24h_" + appWidgetId, false);
    }

    static boolean getIsTimezone(String widgetKey, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetistzone_" + appWidgetId, false);
    }

    static boolean getIsEdition(String widgetKey, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetvers_" + appWidgetId, false);
    }

    /**
     * Each setter writes one key suffixed with the widget id and applies it. The in-memory value
     * changes immediately, so a read right after sees the new value.
     */
    static void setIsLanguage(String widgetKey, Context context, int appWidgetId, boolean isLanguage) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetisasmlng_" + appWidgetId, isLanguage);
        prefs.apply();
    }

    static void setIs24Hours(String widgetKey, Context context, int appWidgetId, boolean is24Hours) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetis24h_" + appWidgetId, is24Hours);
        prefs.apply();
    }

    static void setIsTimezone(String widgetKey, Context context, int appWidgetId, boolean isTimezone) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetistzone_" + appWidgetId, isTimezone);
        prefs.apply();
    }

    static void setIsEdition(String widgetKey, Context context, int appWidgetId, boolean isEdition) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetKey, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetvers_" + appWidgetId, isEdition);
        prefs.apply();
    }

    /**
     * Writes all four flags every time, then redraws the preview. Because apply updates memory
     * first, refreshPreview reads back exactly these values.
     */
    private void saveSettings() {
        setIs24Hours("com.talmelio.basecal.CalTimeWidget", this, widgetId, is24Hours);
        setIsLanguage("com.talmelio.basecal.CalTimeWidget", this, widgetId, isLanguage);
        setIsTimezone("com.talmelio.basecal.CalTimeWidget", this, widgetId, isTimezone);
        setIsEdition("com.talmelio.basecal.CalTimeWidget", this, widgetId, isEdition);
        refreshPreview();
    }

    /**
     * Maps the theme name string from resources to a theme resource id. onCreate uses it before
     * the layout is inflated.
     */
    public int getThemeResId() {
        String name = getString(ResourceIds.theme_name);
        return ThemeColors.getInstance().defaultThemeId(name);
    }

    /**
     * Draws the preview from stored settings, not from the fields, using the same label and clock
     * steps as CalTimeWidget.updateWidget but applied directly to this screen's views.
     */
    public void refreshPreview() {
        WidgetDataListener listener = new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {

                // set preview imageViews and clocks with the widget preferences
                TileStyle settings = CalTimeWidget.loadSettings(CalTimeWidgetConfigureActivity.this, widgetId);

                ImageView upperView = findViewById(ViewIds.backward_btn);
                Bitmap englishDateLabel = GlassTileRenderer.getInstance().renderLabel(CalTimeWidgetConfigureActivity.this, settings, false, widgetData);
                upperView.setImageBitmap(englishDateLabel);

                ImageView downerView = findViewById(ViewIds.bnext_btn);
                Bitmap regionalDateLabel = GlassTileRenderer.getInstance().renderLabel(CalTimeWidgetConfigureActivity.this, settings, true, widgetData);
                downerView.setImageBitmap(regionalDateLabel);

                TextClock upperClock = findViewById(ViewIds.ok_btn);
                TextClock downerClock = findViewById(ViewIds.forward_btn);

                // check 12-hr-or-24-hr-pref
                String format = settings.is24Hours ? "HH" : "h";
                upperClock.setFormat12Hour(format);
                upperClock.setFormat24Hour(format);

                // check timezone-pref
                if (settings.isTimezone) {
                    upperClock.setTimeZone(getString(ResourceIds.timeZoneId));
                    downerClock.setTimeZone(CalTimeWidgetConfigureActivity.this.getString(ResourceIds.timeZoneId));

                } else {
                    // null lets each TextClock use the device's default zone.
                    downerClock.setTimeZone(null);
                    upperClock.setTimeZone(null);
                }
            }
        };

        WidgetDataHelper.INSTANCE.buildDefaultPackage(CalTimeWidgetConfigureActivity.this, listener);
    }

    /**
     * The view is cast to SwitchCompat. Its checked state becomes isEdition and is stored together
     * with the other flags.
     */
    public void manageEdition(View view) {
        if (view != null) {
            SwitchCompat switchCompat = (SwitchCompat) view;
            isEdition = switchCompat.isChecked();
            saveSettings();
        }
    }

    public void manageLanguage(View view) {
        if (view != null) {
            SwitchCompat switchCompat = (SwitchCompat) view;
        }
    }

    public void manageTimezone(View view) {
        if (view != null) {
            // Same pattern as manageEdition, for the time zone flag.
            isTimezone = ((SwitchCompat) view).isChecked();
            saveSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 348 is the request code used for TermsActivity in onCreate. Cancelling there closes this
        // screen with the RESULT_CANCELED already set.
        if (348 == requestCode) {
            if (resultCode == RESULT_CANCELED) finish();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Check if consent is required, and if the previous consents were accepted.
        SettingsPrefs prefs = SettingsPrefs.INSTANCE;
        boolean isTermsPending;
        // Terms are pending when the primary flag is unset, or when the resource requires terms on
        // create and isOffSetting holds.
        if (!prefs.isPrimaryFlagSet(this)) isTermsPending = true;
        else {
            isTermsPending = getResources().getBoolean(BoolRes.requireTermsOnCreate) && prefs.isOffSetting(this);
        }

        if (isTermsPending) {
            Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
            // The terms screen is started, but this screen keeps setting itself up. Its outcome is
            // handled in onActivityResult.
            startActivityForResult(intent, 348);
        }

        // Set before any path can finish the screen, so backing out or an early finish cancels the
        // widget placement.
        setResult(RESULT_CANCELED);
        // The theme must be applied before setContentView for the inflated views to use it.
        setTheme(getThemeResId());
        setContentView(LayoutIds.coconfigone);
        findViewById(ViewIds.confirm_btn).setOnClickListener(confirmClickListener);
        findViewById(ViewIds.close_btn).setOnClickListener(closeClickListener);
        findViewById(ViewIds.icon_btn_id1).setOnClickListener(hoursClickListener);
        findViewById(ViewIds.radio_btn_id1).setOnClickListener(hoursClickListener);

        // A resource flag reveals an extra banner.
        if (getResources().getBoolean(BoolRes.showPanjiBanner)) {
            View alertTextView = findViewById(ViewIds.informer_2b);
            alertTextView.setVisibility(View.VISIBLE);
        }

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Missing extras or a missing key leave widgetId invalid.
        if (extras != null) widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // check missing key
        boolean isValidCalendarKey = CalendarClock.isValid(getString(ResourceIds.calendarKey));
        // An invalid calendar key only shows a hint, and configuration still continues.
        if (!isValidCalendarKey) {
            View alertTextView = findViewById(ViewIds.nohint_text_8f);
            alertTextView.setVisibility(View.VISIBLE);
        }

        // Stores the initial flags for this id and draws the first preview.
        saveSettings();
    }

    /**
     * set12Hours and set24Hours change only the hour flag, then store everything and redraw
     * through saveSettings.
     */
    public void set12Hours(View view) {
        is24Hours = false;
        saveSettings();
    }

    public void set24Hours(View view) {
        is24Hours = true;
        saveSettings();
    }
}
