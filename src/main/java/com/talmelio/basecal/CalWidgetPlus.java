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
 * Provider for the large widget. Its settings live in the "com.talmelio.basecal.CalWidgetPlus"
 * prefs file.
 */
@SuppressWarnings("ALL")
public class CalWidgetPlus extends AppWidgetProvider
{

    /**
     * Renders after the data loads asynchronously. The color, transparency and edition flag are
     * read from this id's prefs inside the callback.
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {
                // Get color, trans level and version from preferences.
                int color = ColorThemeActivity.getWidgetColor("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);
                int trans = ColorThemeActivity.getWidgetTransLevel("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);
                boolean vers = ColorThemeActivity.isWidgetVers("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);

                // Construct the RemoteViews object
                RemoteViews views = WidgetRenderer2.getInstance().createLargeWidget(context, color, trans, vers, widgetData);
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
            // Cleanup goes through CalWidgetPlusConfigureActivity.clearWidgetPrefs, not
            // ColorThemeActivity.removeWidgetPrefs as in the other providers.
            CalWidgetPlusConfigureActivity.clearWidgetPrefs(context, appWidgetId);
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
