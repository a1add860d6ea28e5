/*
 * Posts one notification per calendar event for today, at most once per day. onHandleIntent runs
 * on the IntentService worker thread and handles only the NOTIF action. It compares today's day
 * number with the one saved after the last run. showNotifications then builds date keys, asks
 * HolidayDatabase for matching event ids and posts each event's text and image as a custom-layout
 * or standard notification. Afterwards it saves today's day number. Both kinds of notification
 * open StarterActivity when tapped and play the default sound only when alerts are enabled.
 */
package com.talmelio.v2.basecal.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.resources.ArrayRes;
import app.resources.BoolRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.help.database.model.CellData;

import app.config.AppConfig;
import app.font.FontProvider;
import app.hijri2.ThumbnailCache;
import app.tornevel.PendingIntentFactory;
import app.notify.ChannelContext;
import app.ui.TextBitmapFactory;
import app.settings.SettingsPrefs;
import app.calendar.store.HolidayDatabase;
import clock.CalendarClock;
import app.ui.DensityUtils;

import java.util.Calendar;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotifService extends IntentService {

    public NotifService() {
        super("NotifService");
    }

    @Deprecated
    private void showNotifications() {
        Calendar cal = CalendarClock.getCalendar(getString(ResourceIds.timeZoneId));
        int day = cal.get(Calendar.DATE);
        HolidayDatabase db = HolidayDatabase.getInstance(this);
        // dateKey joins the year-month prefix with the day of month, and dateKeyRec joins the
        // month prefix with the day. The query can then match entries stored under either form.
        String dateKey = "";
        dateKey += AppConfig.getInstance().getYearMonthPrefix(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH));
        dateKey += day;
        String dateKeyRec = "";
        dateKeyRec += AppConfig.getInstance().getMonthPrefix(cal.get(Calendar.MONTH));
        dateKeyRec += day;
        // A panji space name filters the events only when isBdFeatureEnabled holds; otherwise no
        // panji code is passed.
        String panjiCode = isBdFeatureEnabled() ?
                SettingsPrefs.instance.getCurrentPanjiSpaceName(this) : "";
        List<String> eventItr = db.getFilteredEventIds(dateKey, dateKeyRec,
                getResources().getStringArray(ArrayRes.eventFilter), panjiCode);
        int sl = 0;
        // cd packs the date as year*1000 + day of year, and each notification id is cd*10 + sl, so
        // sl fills the last digit. For example, day 45 and the third event give (year*1000 +
        // 45)*10 + 2. sl advances even for events with no cell, so ids follow list positions.
        int cd = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
        for (String s : eventItr) {
            String text = "";
            CellData cell = db.getCellData(s);
            // Events missing from the cell table are looked up again through getObject under the
            // data field.
            if (cell == null)
                cell = db.getObject(s, "data", CellData.class);
            if (cell != null) {
                String image = cell.getI();
                // A named image is resolved to a drawable id in this package; without a name, the
                // default image id is used.
                int imgRef = image != null
                        ? getResources().getIdentifier(image, "drawable", getPackageName())
                        : StringIds.defaultImage;
                text = cell.getT();

                // The custom-layout notification is used only when the resource flag is set and
                // the device runs a version older than Lollipop.
                if (getResources().getBoolean(BoolRes.richNotification)
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    showRichNotification(this, cd * 10 + sl, text, imgRef, "");
                } else {
                    showNotification(this, cd * 10 + sl, text, imgRef, "");
                }
            }
            sl++;
        }
        // Saving the day number after posting makes later NOTIF intents on the same day skip
        // showNotifications.
        int currentDate = (int) AppConfig.getInstance().getDayNumber(cal);
        SettingsPrefs.instance.saveInt(this, getString(ResourceIds.lastNotifDayKey), currentDate);
    }

    private boolean isBdFeatureEnabled() {
        // True only when the feature flag resource is set and the app code is not CALBD, compared
        // case-insensitively.
        return getResources().getBoolean(BoolRes.bdFeature) &&
                !"CALBD".equalsIgnoreCase(getString(ResourceIds.appCode));
    }

    private void showNotification(Context ctx, int id, String text, int imgId,
                                  String info) {
        // On Android O and later the builder comes from ChannelContext's daily builder; older
        // versions use the plain builder.
        NotificationCompat.Builder mBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new ChannelContext(ctx).createDailyBuilder() : new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(DrawableIds.notifIcon);
        mBuilder.setTicker(text);
        Bitmap img = ThumbnailCache.getInstance()
                .renderBitmap(this, imgId, 96, 96);
        // Falls back to decoding the default image resource when the thumbnail cache returns no
        // bitmap.
        if (img == null) {
            img = BitmapFactory.decodeResource(ctx.getResources(), StringIds.defaultImage);
        }
        mBuilder.setLargeIcon(img);
        mBuilder.setContentTitle(text);
        mBuilder.setContentText(info);

        Intent intent = new Intent(ctx, StarterActivity.class);
        PendingIntent resultPendingIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(ctx, intent);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setLights(Color.RED, 1000, 1000);

        if (SettingsPrefs.instance.isAlertEnabled(ctx)) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    private void showRichNotification(Context ctx, int id, String text, int imgId,
                                      String info) {
        float txtSize = DensityUtils.dpToPx(ctx.getResources(), 18);
        Typeface typeFace = FontProvider.getInstance().getTypeface(ctx);
        // The text is rendered to a bitmap with the app font at 18 dp, so the custom layout can
        // show it as an image.
        Bitmap txt = TextBitmapFactory.createTextBitmap(text, 0, (int) txtSize, Color.BLACK, false, typeFace);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(DrawableIds.notifIcon);
        Bitmap img = ThumbnailCache.getInstance().renderBitmap(this, imgId, 96, 96);

        Intent intent = new Intent(ctx, StarterActivity.class);
        PendingIntent resultPendingIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(ctx, intent);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setLights(Color.RED, 1000, 1000);

        if (SettingsPrefs.instance.isAlertEnabled(ctx)) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        RemoteViews custview = new RemoteViews(getPackageName(), LayoutIds.notifCustom);
        if (img == null) {
            img = BitmapFactory.decodeResource(ctx.getResources(), StringIds.defaultImage);
        }
        custview.setImageViewBitmap(ViewIds.notifImage, img);
        custview.setImageViewBitmap(ViewIds.notifText, txt);
        mBuilder.setContent(custview);

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.talmelio.v2.basecal.service.action.NOTIF".equals(action)) {
                Calendar cal = CalendarClock.getCalendar(getString(ResourceIds.timeZoneId));

                int sysYDay = (int) AppConfig.getInstance().getDayNumber(cal);
                // When no day has been saved, the default -1 is compared instead. Notifications
                // are then posted on the first run unless the day number itself is -1.
                int appYearOld = SettingsPrefs.instance.getIntPrefOrDefault(this, getString(ResourceIds.lastNotifDayKey), -1);
                if (appYearOld != sysYDay) {
                    showNotifications();
                }
            }
        }
    }

}
