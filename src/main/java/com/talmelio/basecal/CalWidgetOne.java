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
 * Provider for the 1x1 widget. Its prefs file is "com.talmelio.basecal.CalWidgetOne", which
 * CalWidgetOneConfigureActivity writes.
 */
@SuppressWarnings("ALL")
public class CalWidgetOne extends AppWidgetProvider
{

    /**
     * Widget data loads asynchronously, so color and transparency are read from prefs inside the
     * callback, at the time the data arrives.
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {
                // Get color and trans level from preferences.
                int color = ColorThemeActivity.getWidgetColor("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
                int trans = ColorThemeActivity.getWidgetTransLevel("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
                ColorThemeActivity.getWidgetColumns("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, 1);

                RemoteViews views = WidgetRenderer2.getInstance().createSmallWidget(context, color, trans, widgetData);
                // An update failure is printed and dropped, so it does not propagate out of the
                // data callback.
                try {
                    // Tell the AppWidgetManager to perform an update on the current app widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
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
            // Removes each deleted id's settings so prefs do not build up for widgets that no
            // longer exist.
            ColorThemeActivity.removeWidgetPrefs("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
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
