package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import app.widget.WidgetRenderer2;

/**
 * Provider for the 1x2 widget. It reads the "com.talmelio.basecal.CalWidgetOneTwo" prefs file that
 * CalWidgetOneTwoConfigureActivity writes.
 */
public class CalWidgetOneXTwo extends AppWidgetProvider {

    /**
     * Runs once widget data has loaded. The color, transparency and edition flag come from this
     * id's prefs at that time.
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {
                // Get color, trans level and version from preferences.
                int color = ColorThemeActivity.getWidgetColor("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
                int trans = ColorThemeActivity.getWidgetTransLevel("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
                boolean vers = ColorThemeActivity.isWidgetVers("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);

                // Construct the RemoteViews object
                RemoteViews views = WidgetRenderer2.getInstance().createMediumWidget(context, color, trans, vers, widgetData);
                // Tell the AppWidgetManager to perform an update on the current app widget

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        });
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // update each of the app widgets
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // remove all settings for all instance IDs
        for (int appWidgetId : appWidgetIds) {
            // Deletes each removed widget's settings from the shared prefs file.
            ColorThemeActivity.removeWidgetPrefs("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // When the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // When the last widget is deleted
    }
}
