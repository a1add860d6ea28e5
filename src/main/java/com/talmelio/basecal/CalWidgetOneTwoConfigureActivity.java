/*
 * Configures one 1x2 widget. onCreate fills the two day and month labels, one pair from the
 * current calendarZone date and one from a fixed CalendarDate, draws a preview and then reads the
 * widget id. Apply may first show a delay dialog, at most once per stored day. saveWidget then
 * writes color, transparency, a column count of 2 and the edition flag to the
 * "com.talmelio.basecal.CalWidgetOneTwo" prefs, redraws through CalWidgetOneXTwo.updateWidget and
 * returns RESULT_OK.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clock.CalendarClock;
import app.core.FirebaseHelper;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import date.CalendarDate;
import app.tornevel.DelayDialog;
import app.tornevel.DelayDialogCallback;
import app.tornevel.DelayDialogConfigs;
import app.resources.ArrayRes;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import resources.ThemeRes;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import app.widget.WidgetRenderer2;

import java.util.Calendar;

/**
 * Configuration for the CalWidgetOneXTwo provider. Its prefs file is named
 * "com.talmelio.basecal.CalWidgetOneTwo", and the provider reads the same name, so both strings
 * must stay equal.
 */
@SuppressWarnings("ALL")
public class CalWidgetOneTwoConfigureActivity extends ColorThemeActivity
{
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra, and every saved key is
     * built from it.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * The dialog appears only when the delayDialogEnabled resource is true and SettingsPrefs
     * reports that the stored day is not today. Otherwise saving is immediate.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = CalWidgetOneTwoConfigureActivity.this;
            boolean todayCheckNeeded = getResources().getBoolean(BoolRes.delayDialogEnabled) && !SettingsPrefs.instance.isLastComputedDayToday(CalWidgetOneTwoConfigureActivity.this);
            if (todayCheckNeeded) {
                DelayDialogConfigs configs = new DelayDialogConfigs(false,
                        getString(ResourceIds.delayTitle),
                        getString(ResourceIds.delayMessage),
                        getString(ResourceIds.delayAction),
                        false,
                        new DelayDialogCallback() {
                            @Override
                            public void onConfirm(boolean isFromTimer) { saveWidget(context);}
                            @Override
                            public void onCancel() {}
                        },
                        false, false , false);
                DelayDialog.INSTANCE.show(context, configs, 5000);
                // The day is stored when the dialog opens, not when it is confirmed.
                SettingsPrefs.instance.saveLastComputedDay(context);
            }
            else {
                saveWidget(context);
            }
        }
    };

    /**
     * Writes all four values before the provider update, so the redraw sees the new values. The
     * result is then set to RESULT_OK with the id, which replaces the RESULT_CANCELED from
     * onCreate.
     */
    private void saveWidget(Context context) {
        // set widget preferences
        ColorThemeActivity.saveWidgetColor("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId, themeColor);
        ColorThemeActivity.saveWidgetTransLevel("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId, transparency);
        // Always 2 for this size.
        ColorThemeActivity.saveWidgetColumns("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId, 2);
        ColorThemeActivity.saveWidgetVers("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId, editionEnabled);
        // The provider class is CalWidgetOneXTwo, but the prefs file name used above is the one it
        // reads, so the two strings must match exactly.
        CalWidgetOneXTwo.updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        FirebaseHelper.INSTANCE.logEvent(context, "WIDGET_2X1", null);
        FirebaseHelper.INSTANCE.logEvent(context, transparency != 0 ? "WIG_TRANS" : "WIG_NON_TRANS", null);
        // editionEnabled is sent as the text "true" or "false".
        FirebaseHelper.INSTANCE.setUserProperty(context, "old_widget_user", String.valueOf(editionEnabled));

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving before Apply reports cancellation to the host.
        setResult(RESULT_CANCELED);
        setTheme(ThemeRes.configTheme);
        setContentView(LayoutIds.widgetOneTwoConfigure);
        bindViews();

        // set day of month - localized
        Calendar gc = CalendarClock.getCalendar(getString(ResourceIds.calendarZone));
        // This date is fixed, so its labels never change. Only the other pair follows the clock.
        CalendarDate hd = new CalendarDate(23,3,1432);
        ((TextView)findViewById(ViewIds.dateDay)).setText(NumberLocalizer.toLocalizedDigits(hd.getDay(), this));
        ((TextView)findViewById(ViewIds.calendarDay)).setText(NumberLocalizer.toLocalizedDigits(gc.get(Calendar.DAY_OF_MONTH), this));

        // set month name
        String[] strMonths = getResources().getStringArray(ArrayRes.dateMonths);
        // getMonthIndex indexes the dateMonths array, so that array must have an entry for every
        // index it can return.
        String strMonth = strMonths[hd.getMonthIndex()];
        ((TextView)findViewById(ViewIds.dateMonth)).setText(strMonth);


        // set month name
        strMonths = getResources().getStringArray(ArrayRes.calendarMonths);
        // Calendar.MONTH starts at 0, so it indexes the array directly. For example, March gives
        // 2, the third entry.
        strMonth = strMonths[gc.get(Calendar.MONTH)];
        ((TextView)findViewById(ViewIds.calendarMonth)).setText(strMonth);

        // The preview depends only on the color, transparency and edition fields, so it can be
        // drawn before the widget id is read.
        refreshPreview(themeColor);

        // The edition switch is shown only when the editionSwitchEnabled resource is true.
        if (getResources().getBoolean(BoolRes.editionSwitchEnabled)) {
            findViewById(ViewIds.editionToggle).setVisibility(View.VISIBLE);
        }

        findViewById(ViewIds.applyButton).setOnClickListener(applyClickListener);
        findViewById(ViewIds.closeButton).setOnClickListener(closeListener);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Ends with the RESULT_CANCELED set at the start of onCreate.
            finish();
        }
    }

    /**
     * The color argument is unused. renderDayTile reads themeColor, transparency and
     * editionEnabled from the fields once the default data has loaded.
     */
    @Override
    public void refreshPreview(int color) {
        WidgetDataHelper.INSTANCE.buildDefaultPackage(CalWidgetOneTwoConfigureActivity.this, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {
                ((ImageView)findViewById(ViewIds.widgetPreview)).setImageBitmap(WidgetRenderer2.getInstance().renderDayTile(CalWidgetOneTwoConfigureActivity.this, themeColor, transparency, editionEnabled, widgetData));
            }
        });
    }
}
