/*
 * Clock widget that shows two rendered date labels beside two clock views, with its flags read per
 * widget id from the com.talmelio.basecal.CalTimeWidget preferences. updateWidget asks
 * WidgetDataHelper for data, and the listener loads the flags through loadSettings, draws the
 * labels with GlassTileRenderer, applies the time zone and hour format to the clocks and pushes
 * the result. The configure activity writes the same preference keys and reuses loadSettings for
 * its preview, so both rely on the same key names. Deleting a widget clears its keys through the
 * configure activity.
 */
package com.talmelio.basecal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.activity.StarterActivity;

import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import app.widget.GlassTileRenderer;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.style.TileStyle;
import app.tornevel.PendingIntentFactory;

/**
 * Clock widget
 */
public class CalTimeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete all of preference which was stored for it
        for (int appWidgetId : appWidgetIds) {
            // Removes this id's keys from the shared preference file.
            CalTimeWidgetConfigureActivity.deleteWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Each flag reads as false when its key is absent. A widget with no stored flags therefore
     * renders in 12-hour form in the device's default zone, with isEdition off.
     */
    public static TileStyle loadSettings(Context context, int appWidgetId) {
        TileStyle tileStyle = new TileStyle();
        tileStyle.is24Hours = CalTimeWidgetConfigureActivity.getIs24Hours("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        tileStyle.isTimezone = CalTimeWidgetConfigureActivity.getIsTimezone("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        tileStyle.isEdition = CalTimeWidgetConfigureActivity.getIsEdition("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        return tileStyle;
    }

    /**
     * update clock widget
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        // Views are built only once onDataLoaded receives the data.
        WidgetDataListener listener = new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {

                TileStyle settings = loadSettings(context, appWidgetId);
                RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.calxfour);

                // The boolean picks which label GlassTileRenderer draws: false for the
                // backward_btn image and true for the bnext_btn image.
                Bitmap englishDateLabel = GlassTileRenderer.getInstance().renderLabel(context, settings, false, widgetData);
                views.setImageViewBitmap(ViewIds.backward_btn, englishDateLabel);
                Bitmap regionalDateLabel = GlassTileRenderer.getInstance().renderLabel(context, settings, true, widgetData);
                views.setImageViewBitmap(ViewIds.bnext_btn, regionalDateLabel);

                // check timezone-pref
                if (settings.isTimezone) {
                    // With the flag set, both clocks use the zone id from resources. Passing null
                    // makes a TextClock follow the device's default zone.
                    views.setString(ViewIds.ok_btn, "setTimeZone", context.getString(ResourceIds.timeZoneId));
                    views.setString(ViewIds.forward_btn, "setTimeZone", context.getString(ResourceIds.timeZoneId));
                } else {
                    views.setString(ViewIds.ok_btn, "setTimeZone", null);
                    views.setString(ViewIds.forward_btn, "setTimeZone", null);
                }

                // check 12-hr-or-24-hr-pref
                if (settings.is24Hours) {
                    // Only ok_btn gets a format. Giving the 12-hour and 24-hour patterns the same
                    // value makes its output ignore the device's 24-hour setting: HH shows 00 to
                    // 23, and h shows 1 to 12 without a leading zero.
                    views.setCharSequence(ViewIds.ok_btn, "setFormat12Hour", "HH");
                    views.setCharSequence(ViewIds.ok_btn, "setFormat24Hour", "HH");
                } else {
                    views.setCharSequence(ViewIds.ok_btn, "setFormat12Hour", "h");
                    views.setCharSequence(ViewIds.ok_btn, "setFormat24Hour", "h");
                }

                Intent intent = new Intent(context, StarterActivity.class);
                // One PendingIntent opening the starter activity serves all four views.
                PendingIntent pendingIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, intent);
                views.setOnClickPendingIntent(ViewIds.backward_btn, pendingIntent);
                views.setOnClickPendingIntent(ViewIds.bnext_btn, pendingIntent);
                views.setOnClickPendingIntent(ViewIds.ok_btn, pendingIntent);
                views.setOnClickPendingIntent(ViewIds.forward_btn, pendingIntent);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        };

        // Requests the data, and the listener pushes the finished views for this widget id.
        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, listener);
    }
}
