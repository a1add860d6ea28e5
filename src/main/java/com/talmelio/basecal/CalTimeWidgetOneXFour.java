/*
 * Clock widget variant that draws a background tile rendered from stored style values behind two
 * date labels and two clock views, with settings kept per widget id under
 * com.talmelio.basecal.CalTimeWidgetOneXFour. loadSettings gathers the time zone and hour flags
 * from its configure activity, and tint, transLevel and the edition flag from ColorThemeActivity,
 * into one TileStyle. updateWidget waits for WidgetDataHelper's data, then renders the tile and
 * labels. It wires the overlay to reopen configuration and the labels to open the app, then
 * applies the time zone, hour format and a fixed text size before pushing the views.
 */
package com.talmelio.basecal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
public class CalTimeWidgetOneXFour extends AppWidgetProvider {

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
            // Clears this id's stored settings through the configure activity.
            CalTimeWidgetOneXFourConfigureActivity.clearWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Every value is read under the same preference file name. Defaults for missing keys are
     * decided by the reader methods.
     */
    public static TileStyle loadSettings(Context context, int appWidgetId) {

        // Read the pref
        boolean isTimezone = CalTimeWidgetOneXFourConfigureActivity.readTimeZonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        boolean is24Hours = CalTimeWidgetOneXFourConfigureActivity.read24HourPref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        int transLevel = ColorThemeActivity.getWidgetTransLevel("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        int tint = ColorThemeActivity.getWidgetColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        TileStyle tileStyle = new TileStyle();
        tileStyle.transLevel = transLevel;
        tileStyle.tint = tint;
        tileStyle.is24Hours = is24Hours;
        tileStyle.isTimezone = isTimezone;
        tileStyle.isEdition = ColorThemeActivity.isWidgetVers("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        return tileStyle;
    }

    /**
     * update clock widget
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        WidgetDataListener listener = new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {

                // Settings are read inside the listener, so the render uses whatever is stored
                // when the data arrives.
                TileStyle settings = loadSettings(context, appWidgetId);
                // The tile depends only on the style, not on the loaded data.
                Bitmap tileBitmap = GlassTileRenderer.getInstance().renderDefaultTile(context, settings);

                // Construct the RemoteViews object
                RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.calxone);
                views.setImageViewBitmap(ViewIds.iconView_id1, tileBitmap);

                // false draws the label for backward_btn and true draws the one for bnext_btn.
                Bitmap englishDateLabel = GlassTileRenderer.getInstance().renderLabel(context, settings, false, widgetData);
                views.setImageViewBitmap(ViewIds.backward_btn, englishDateLabel);
                Bitmap regionalDateLabel = GlassTileRenderer.getInstance().renderLabel(context, settings, true, widgetData);
                views.setImageViewBitmap(ViewIds.bnext_btn, regionalDateLabel);

                // widget reConfig
                Intent configIntent = new Intent(context, CalTimeWidgetOneXFourConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                configIntent.putExtra("RECONFIG", true);
                // The per-id data URI keeps each widget's reconfigure intent distinct under Intent
                // equality, which ignores extras. RECONFIG true is passed along to the configure
                // activity.
                configIntent.setData(Uri.withAppendedPath(Uri.parse("bongcalbd://widget/id/"), String.valueOf(appWidgetId)));
                PendingIntent pendingConfig = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, configIntent);
                views.setOnClickPendingIntent(ViewIds.overlay, pendingConfig);

                Intent intent = new Intent(context, StarterActivity.class);
                PendingIntent pendingIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, intent);
                // Only the two labels open the starter activity, while the overlay reopens
                // configuration.
                views.setOnClickPendingIntent(ViewIds.bnext_btn, pendingIntent);
                views.setOnClickPendingIntent(ViewIds.backward_btn, pendingIntent);

                // check timezone-pref
                if (settings.isTimezone) {
                    // Both clocks get the zone id from resources when the flag is set. Otherwise
                    // null makes each follow the device's default zone.
                    views.setString(ViewIds.ok_btn, "setTimeZone", context.getString(ResourceIds.timeZoneId));
                    views.setString(ViewIds.forward_btn, "setTimeZone", context.getString(ResourceIds.timeZoneId));
                } else {
                    views.setString(ViewIds.ok_btn, "setTimeZone", null);
                    views.setString(ViewIds.forward_btn, "setTimeZone", null);
                }

                // check 12-hr-or-24-hr-pref
                if (settings.is24Hours) {
                    // Only ok_btn gets a format, and equal 12-hour and 24-hour patterns make it
                    // ignore the device's 24-hour setting: HH gives 00 to 23, and h gives 1 to 12.
                    views.setCharSequence(ViewIds.ok_btn, "setFormat12Hour", "HH");
                    views.setCharSequence(ViewIds.ok_btn, "setFormat24Hour", "HH");
                } else {
                    views.setCharSequence(ViewIds.ok_btn, "setFormat12Hour", "h");
                    views.setCharSequence(ViewIds.ok_btn, "setFormat24Hour", "h");
                }

                // clock font-size
                views.setFloat(ViewIds.forward_btn, "setTextSize", 42);
                views.setFloat(ViewIds.ok_btn, "setTextSize", 42);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        };

        // Requests the data, and rendering and the push happen in the listener.
        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, listener);
    }
}
