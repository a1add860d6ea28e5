/*
 * Home screen picture widget that shows one image from a per-widget list stored as JSON, with taps
 * to step back, step forward or toggle a flipped state. Every render goes through updateWidget.
 * The data helper hands loaded data to a listener, which wires the click intents and asks
 * WidgetRenderer for the bitmap, retrying at smaller scales while the push is rejected. Taps come
 * back as broadcasts to this same provider, and onReceive edits the stored JSON through
 * cycleSettings or flipSettings before calling updateWidget, so each edit is saved before the
 * render reads it. Size changes only rescale the date text, and deletion clears the stored entry.
 */
package com.talmelio.basecal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.activity.StarterActivity;

import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;
import com.google.gson.Gson;
import app.core.FirebaseHelper;
import app.widget.WidgetRenderer;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.style.WidgetConfig;
import app.tornevel.PendingIntentFactory;

/**
 * Picture widget that cycles through the configured images
 */
public class BongPicget extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds a broadcast aimed back at this provider. The action selects the branch in onReceive,
     * and the widget id rides in the talmelio.APPWIG.PICGET extra, which onReceive reads with
     * INVALID_APPWIDGET_ID as the default.
     */
    static PendingIntent buildPendingIntent(Context context, String action, int widgetId) {

        Intent intent = new Intent(context, BongPicget.class);
        intent.setAction(action);
        intent.putExtra("talmelio.APPWIG.PICGET", widgetId);

        PendingIntentFactory factory = PendingIntentFactory.INSTANCE;
        return factory.createBroadcastPendingIntent(context, intent);
    }

    /**
     * Logs one analytics event named by status, carrying the retry count under RETRY and the final
     * scale under SCALE.
     */
    private static void sendStatusEvent(Context context, int count, float scale, String status) {

        Bundle bundle = new Bundle();
        bundle.putInt("RETRY", count);
        bundle.putFloat("SCALE", scale);
        FirebaseHelper.INSTANCE.logEvent(context, status, bundle);
    }

    /**
     * update picture widget
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        // Everything below runs only when onDataLoaded receives the loaded data, so the views are
        // built from that data and not from anything captured earlier.
        WidgetDataListener listener = new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData widgetData) {

                // Construct the RemoteViews object
                RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.dotu);

                // reconfigure widget
                Intent reconfigIntent = new Intent(context, BongPicgetConfigureActivity.class);
                reconfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                reconfigIntent.putExtra("RECONFIG", true);
                // The per-widget data URI makes each widget's reconfigure intent differ under
                // Intent equality, which ignores extras, so separate widgets do not collapse into
                // one PendingIntent.
                reconfigIntent.setData(Uri.withAppendedPath(Uri.parse("scarcalx://widget/id/"), String.valueOf(appWidgetId)));
                PendingIntent reconfigPending = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, reconfigIntent);
                views.setOnClickPendingIntent(ViewIds.selector_forward_view, reconfigPending);

                // Tapping flip_view_2b sends PREV_PIC and flip_view_left_2b sends NEXT_PIC.
                // flip_view_right_2b, which also shows the picture, sends SETTINGS_FLIP. All three
                // broadcasts return through onReceive.
                views.setOnClickPendingIntent(ViewIds.flip_view_2b, buildPendingIntent(context, "com.talmelio.picget.PREV_PIC", appWidgetId));
                views.setOnClickPendingIntent(ViewIds.flip_view_left_2b, buildPendingIntent(context, "com.talmelio.picget.NEXT_PIC", appWidgetId));
                views.setOnClickPendingIntent(ViewIds.flip_view_right_2b, buildPendingIntent(context, "com.talmelio.picget.SETTINGS_FLIP", appWidgetId));

                Intent intent = new Intent(context, StarterActivity.class);
                PendingIntent pendingIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, intent);
                // The date view opens the app's starter screen.
                views.setOnClickPendingIntent(ViewIds.date_view_forward_2b, pendingIntent);

                // retry with a smaller scale while the bitmap is rejected
                int retryCount = 0;
                // Scale handed to the renderer, lowered by 0.1 after each rejected try.
                float rate = 1;
                // Set only after updateAppWidget returns without throwing, and it chooses the
                // event name below.
                boolean rendered = false;
                // Each try advances and saves the image index; a rejected try puts this back.
                String stored = BongPicgetConfigureActivity.loadWidgetPrefs(context, appWidgetId);
                // Leaves on the first accepted push, or when a rejected try reaches either limit.
                // Exceptions other than IllegalArgumentException are not caught and escape the
                // listener.
                while (true) {
                    try {
                        Bitmap bmp = WidgetRenderer.getInstance().updateWidget(context, appWidgetId, views, rate, widgetData);
                        views.setImageViewBitmap(ViewIds.flip_view_right_2b, bmp);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                        rendered = true;
                        break;
                    } catch (IllegalArgumentException ex) {
                        rate -= .1f;
                        retryCount++;
                        FirebaseHelper.INSTANCE.logException(ex);
                        // stored was read once before the loop, so every restore returns to the
                        // state before the update, not to whatever an earlier failed try saved.
                        BongPicgetConfigureActivity.saveEntry(context, appWidgetId, stored);
                        // With float steps from 1, rate is about 0.9, 0.8, 0.7, then just under
                        // 0.6. The fourth failure therefore ends the loop with retryCount 4.
                        if (retryCount >= 5 || rate <= 0.6) break;
                        else continue;
                    }
                }

                // Reports the retry count and the final scale. PIGET_ERROR is chosen when no try
                // was pushed.
                sendStatusEvent(context, retryCount, rate, rendered ? "PIGET_SUCCESS" : "PIGET_ERROR");
            }
        };

        // Starts loading the data for the listener above.
        WidgetDataHelper.INSTANCE.buildDefaultPackage(context, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onAppWidgetOptionsChanged and the rest. The custom actions pass through it unchanged to
        // the checks below.
        super.onReceive(context, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int appWidgetId = intent.getIntExtra("talmelio.APPWIG.PICGET", AppWidgetManager.INVALID_APPWIDGET_ID);
        // The three actions are distinct strings, so at most one branch runs. Each branch ignores
        // broadcasts without a valid widget id and saves the edited JSON before updateWidget reads
        // it.
        if ("com.talmelio.picget.SETTINGS_FLIP".equals(intent.getAction()) && (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)) {
            flipSettings(context, appWidgetId);
            updateWidget(context, manager, appWidgetId);
        }
        if ("com.talmelio.picget.NEXT_PIC".equals(intent.getAction()) && (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)) {
            cycleSettings(context, appWidgetId, true);
            updateWidget(context, manager, appWidgetId);
        }
        if ("com.talmelio.picget.PREV_PIC".equals(intent.getAction()) && (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)) {
            cycleSettings(context, appWidgetId, false);
            updateWidget(context, manager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Reads the maximum size from the widget's current options.
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Uses the options fetched from the manager rather than newOptions, and a missing key
        // reads as 0.
        int maxWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Matrix matrix = new Matrix();

        float width = WidgetRenderer.getScreenWidth(context);
        float height = WidgetRenderer.toCardHeight(width);
        // START keeps the aspect ratio, so the scale is the smaller of maxWidth/width and
        // maxHeight/height, and MSCALE_X equals MSCALE_Y.
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, maxWidth, maxHeight), Matrix.ScaleToFit.START);
        float[] values = new float[9];
        matrix.getValues(values);
        float scaling = values[Matrix.MSCALE_X];

        // scaling * width is the fitted card width. For instance, fitting 1080 by 360 into 320 by
        // 100 gives scaling 100/360 ≈ 0.278 and a fitted width of 300. That gives 300 / 1.3333 ≈
        // 225, and the text size set below is 225 / 8 ≈ 28.1.
        float textSize = scaling * width / 1.3333f;

        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.dotu);
        views.setFloat(ViewIds.date_view_forward_2b, "setTextSize", textSize / 8f);
        // partiallyUpdateAppWidget merges only this text size into the current views, leaving the
        // picture and click intents from updateWidget in place.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete all of preference which was stored for it
        for (int appWidgetId : appWidgetIds) {
            // Drops the stored JSON for each removed widget id.
            BongPicgetConfigureActivity.clearWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Moves activePicget one step with wraparound and saves the JSON back. An empty pref string,
     * or an absent or empty entry list, leaves storage untouched. With three entries, forward from
     * 2 gives 3, which wraps to 0, and the unflipped step back then gives -1, which wraps to 2.
     * Backward from 0 wraps to 2, then steps back to 1.
     */
    private void cycleSettings(Context context, int appWidgetId, boolean isForward) {
        String widgetPrefString = BongPicgetConfigureActivity.loadWidgetPrefs(context, appWidgetId);
        if (TextUtils.isEmpty(widgetPrefString)) return;
        Gson mapper = new Gson();
        WidgetConfig prefs = mapper.fromJson(widgetPrefString, WidgetConfig.class);
        if (prefs.entries == null || prefs.entries.isEmpty()) return;
        if (isForward) {
            if (++prefs.activePicget >= prefs.entries.size()) {
                prefs.activePicget = 0;
            }
        } else {
            if (--prefs.activePicget < 0) {
                prefs.activePicget = prefs.entries.size() - 1;
            }
        }
        // The update that follows advances one more image unless paused, so step back one.
        if (!prefs.flipped && --prefs.activePicget < 0) {
            prefs.activePicget = prefs.entries.size() - 1;
        }
        String result = mapper.toJson(prefs);
        BongPicgetConfigureActivity.saveEntry(context, appWidgetId, result);
    }

    /**
     * Toggles flipped in the stored JSON. Only when turning it off does activePicget first step
     * back one with wraparound, matching the extra step back cycleSettings makes for the unflipped
     * state.
     */
    private void flipSettings(Context context, int appWidgetId) {
        String widgetPrefString = BongPicgetConfigureActivity.loadWidgetPrefs(context, appWidgetId);
        if (TextUtils.isEmpty(widgetPrefString)) return;
        Gson mapper = new Gson();
        WidgetConfig prefs = mapper.fromJson(widgetPrefString, WidgetConfig.class);
        if (prefs.entries == null || prefs.entries.isEmpty()) return;


        // With four entries and index 0, the index becomes -1, which wraps to 3.
        if (prefs.flipped) {
            if (--prefs.activePicget < 0) {
                prefs.activePicget = prefs.entries.size() - 1;
            }
        }
        prefs.flipped = !prefs.flipped;
        String result = mapper.toJson(prefs);
        BongPicgetConfigureActivity.saveEntry(context, appWidgetId, result);
    }
}
