/*
 * Posts Android notifications for the current day's calendar entries and for pushed alerts, and
 * keeps a periodic background sync scheduled. refresh schedules the sync, then shows the day's
 * entries unless the stored day number already matches today. showCellNotifications writes that
 * number after posting, so each day's batch is posted once. checkAndNotify guards icon alerts with
 * a key built from date, mode and alert index, and stores it only after the notification is sent.
 * Each send method builds a NotificationCompat builder with a large icon, a tap intent to
 * StarterActivity, red lights and an optional sound, then posts it.
 */
package app.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.calendar.store.HolidayDatabase;
import clock.CalendarClock;
import app.config.AppConfig;
import app.font.FontProvider;
import app.hijri2.ThumbnailCache;
import app.tornevel.PendingIntentFactory;
import app.resources.R;
import app.settings.SettingsPrefs;
import app.ui.DensityUtils;
import app.ui.TextBitmapFactory;

import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.workers.SyncWorker;
import com.talmelio.v2.help.database.model.CellData;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarNotifier {
    /**
     * Single shared instance created at class load; no per-call state is kept in fields, so repeat
     * detection lives in SettingsPrefs.
     */
    private static final CalendarNotifier instance = new CalendarNotifier();

    private CalendarNotifier() {
    }

    private void scheduleSync(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // WorkManager runs SyncWorker roughly every 4 hours, and only while the device has a
        // connected network.
        PeriodicWorkRequest syncJob = new PeriodicWorkRequest.Builder(SyncWorker.class, 4, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();
        // With a unique name and KEEP, a job already enqueued under "SYNC_WORK" is left as it is,
        // so calling this on every refresh does not restart the 4-hour cycle.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("SYNC_WORK", ExistingPeriodicWorkPolicy.KEEP, syncJob);
    }

    public static CalendarNotifier getInstance() {
        return instance;
    }

    /**
     * Builds a per-day, per-mode, per-alert key by joining decimal digits and parsing them back to
     * an int.
     */
    private int computeKey(Calendar calendar, int index, int pnj) {
        // Keeps the years 2000 to 2099 as two digits, e.g. 2024 gives 24.
        int year = calendar.get(Calendar.YEAR) % 2000;
        // Example: day 5, MONTH 2 (zero-based, so March), year 24, pnj 1, index 10 gives
        // "05224110", which parses to 5224110. The leading "0" is lost in parsing, and a string
        // beyond int range makes Integer.valueOf throw NumberFormatException.
        String key = "0" + calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.MONTH) + year + pnj + index;
        return Integer.valueOf(key);
    }


    /**
     * Looks up today's event ids, posts one notification per entry that resolves to cell data,
     * then records today's day number so refresh skips the rest of the day.
     */
    private void showCellNotifications(Context context) {
        Calendar calendar = CalendarClock.getCalendar(context.getString(R.string.cal_id_key));
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        HolidayDatabase db = HolidayDatabase.getInstance(context);

        // One key combines year, month and day, the other only month and day, so the lookup can
        // match both dated and yearly entries.
        String ymKey = AppConfig.getInstance().getYearMonthPrefix(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH));
        ymKey += date;

        String mdKey = AppConfig.getInstance().getMonthPrefix(calendar.get(Calendar.MONTH));
        mdKey += date;
        String filterPnjName;
        // A panji space name is used as a filter only when isBdCalendar is true; otherwise an
        // empty name is passed.
        if(isBdCalendar(context)) {
            filterPnjName =  SettingsPrefs.INSTANCE.getCurrentPanjiSpaceName(context);
        }else{
            filterPnjName = "";
        }
        List<String> holidays = db.getFilteredEventIds(ymKey, mdKey,
                            context.getResources().getStringArray(R.array.holidayTypes),filterPnjName);

        int id = 0;
        // Base id is year*1000 + day of year, e.g. 2024 and day 60 give 2024060. Each entry's
        // notification id is that times 10 plus its position, e.g. 20240600, 20240601.
        id = id + (1000 * calendar.get(Calendar.YEAR));
        id = id + calendar.get(Calendar.DAY_OF_YEAR);

        int offset = 0;
        for (String key : holidays) {
            CellData cellData = db.getCellData(key);
            // Entries missing from the cell table are read from the generic object store under the
            // "data" field.
            if (cellData == null) {
                // fall back to the generic object store
                cellData = db.getObject(key, "data", CellData.class);
            }
            // Unresolved ids post nothing, but the offset below still advances, so later entries
            // keep their position-based ids.
            if (cellData != null) {
                int notifIcon = R.mipmap.ic_launcher;

                String iconName = cellData.getI();
                // An icon name is resolved to a drawable id in this package; without a name the
                // launcher icon is used.
                if (iconName != null) {
                    notifIcon = context.getResources().getIdentifier(iconName,
                            "drawable", context.getPackageName());
                }

                String title = cellData.getT();
                // The custom-layout notification is used only when the notif flag is set and the
                // device runs below Lollipop.
                if (context.getResources().getBoolean(R.bool.notif) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sendRichNotification(context, (id * 10) + offset, title, notifIcon, "");
                } else {
                    sendNotification(context, (id * 10) + offset, title, notifIcon, "");
                }
            }
            offset++;
        }
        // Saved after the loop, so if posting throws midway the day is not marked and the next
        // refresh tries again.
        int noteDayID = (int) AppConfig.getInstance().getDayNumber(calendar);
        SettingsPrefs.INSTANCE.saveInt(context,
                context.getString(R.string.key_holiday), noteDayID);
    }

    private boolean isBdCalendar(Context context) {
        return context.getResources().getBoolean(R.bool.hasPanji) && !"CALBD".equalsIgnoreCase(context.getString(R.string.resource_type));
    }

    private void sendNotification(Context context, int id, String title, int iconId, String subTitle) {
        NotificationCompat.Builder builder;

        // From Android O a channel is required; ChannelContext creates the daily channel and
        // returns a builder bound to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new ChannelContext(context).createDailyBuilder();
        }else{
            builder = new NotificationCompat.Builder(context);
        }
        NotificationCompat.Builder mBuilder = builder.setSmallIcon(R.drawable.notif);
        mBuilder.setTicker(title);
        Bitmap bitmap = ThumbnailCache.getInstance().renderBitmap(context, iconId, 96, 96);


        // Falls back to the launcher icon when the thumbnail cannot be rendered.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(subTitle);
        Intent intent = new Intent(context, StarterActivity.class);
        PendingIntent contentIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(context, intent);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLights(Color.RED, 1000, 1000);
        if (SettingsPrefs.INSTANCE.isAlertEnabled(context)) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification rather than adding one.
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Shows the entry's icon above a bitmap of the title text drawn at 18sp in the app's typeface,
     * using a custom RemoteViews layout.
     */
    private void sendRichNotification(Context mContext, int id, String title, int iconId, String subTitle) {
        float textSize = DensityUtils.spToPx(mContext.getResources(), 18);
        Bitmap bitmap = TextBitmapFactory.createTextBitmap(title, 0, (int) textSize, Color.BLACK, false,
                FontProvider.getInstance().getTypeface(mContext));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.notif);
        Bitmap thumb = ThumbnailCache.getInstance().renderBitmap(mContext, iconId, 96, 96);

        Intent intent = new Intent(mContext, StarterActivity.class);
        PendingIntent contentIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(mContext, intent);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLights(Color.RED, 1000, 1000);
        if (SettingsPrefs.INSTANCE.isAlertEnabled(mContext)) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }
        // The thumbnail goes in upperImage and the rendered title in lowerImage.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.cormorant_auto);
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }
        rv.setImageViewBitmap(R.id.upperImage, thumb);
        rv.setImageViewBitmap(R.id.lowerImage, bitmap);
        mBuilder.setContent(rv);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Posts a fixed alert for one of four alert indexes, using that index as both the title
     * position and the notification id.
     */
    private void sendIconNotification(Context mContext, int index) {
        int iconId = 0;
        int resId = 0;
        switch (index) {
            case 29:
                iconId = R.drawable.spm_notification_gurus;
                resId = R.drawable.sym_notification_gurus;
                break;
            case 25:
                iconId = R.drawable.spm_notification_madhumas;
                resId = R.drawable.sym_notification_madhumas;
                break;
            case 10:
                iconId = R.drawable.spm_notification_rahuIndex;
                resId = R.drawable.sym_notification_rahukalam;
                break;
            case 14:
                iconId = R.drawable.spm_notification_shubhYogaIndex;
                resId = R.drawable.spm_notification_shubhYoga;
                break;
            default:
                break;
        }
        // Indexes other than 29, 25, 10 and 14 leave iconId at 0 and post nothing.
        if (iconId == 0) {
            //unknown type
            return;
        }
        Drawable admDrawable;
        // Any failure while loading the vector drawable falls back to the launcher icon.
        try {
            if (resId != 0) {
                //Fetch resource based on resId
                admDrawable = VectorDrawableCompat.create(mContext.getResources(), resId, null);
            } else {
                // use app logo
                admDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);
            }
        } catch (Exception ignore) {
            admDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);
        }

        // The drawable is drawn into a fresh 96x96 ARGB bitmap that becomes the large icon.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Below Lollipop the bitmap gets a white background before drawing; newer versions keep it
        // transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawColor(Color.WHITE);
        }
        admDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        admDrawable.draw(canvas);

        // Title is read by alert index, so the notifText array needs at least 30 entries for index
        // 29.
        String title = mContext.getResources().getStringArray(R.array.notifText)[index];
        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above each distinct title gets its own high-importance channel.
            mBuilder = new ChannelContext(mContext).createChannelBuilder(title);
        }else{
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        mBuilder.setTicker(title);

        mBuilder.setLargeIcon(bitmap);
        mBuilder.setSmallIcon(iconId);
        // getResourceName throws for unknown ids, so the catch supplies the generic small icon in
        // that case.
        try {
            if (mContext.getResources().getResourceName(iconId) == null) {
                mBuilder.setSmallIcon(R.drawable.small_icon);
            }
        } catch (Exception e) {
            mBuilder.setSmallIcon(R.drawable.small_icon);
        }

        mBuilder.setContentTitle(title);
        Intent intent = new Intent(mContext, StarterActivity.class);
        PendingIntent contentIntent = PendingIntentFactory.INSTANCE.createActivityPendingIntent(mContext, intent);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLights(Color.RED, 1000, 1000);
        if (SettingsPrefs.INSTANCE.isAlertEnabled(mContext)) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using index as the id means a new alert of the same type replaces the one still showing.
        mNotificationManager.notify(index, mBuilder.build());
    }

    /**
     * Posts an icon alert at most once per day, mode and index.
     */
    public void checkAndNotify(Context context, int index, int pnj) {
        SettingsPrefs sf = SettingsPrefs.INSTANCE;
        // Alerts for any calculation mode other than the one selected in settings are ignored.
        if (sf.getCalculationModeIndex(context) != pnj) {
            //change alerts only for selected panji
            return;
        }
        // -1 in either value is treated as no alert.
        if (index == -1 || pnj == -1) return;

        Calendar calendar = CalendarClock.getCalendar(context.getString(R.string.cal_id_key));
        int id = computeKey(calendar, index, pnj);

        // -1 is the default when nothing is stored yet, so the first alert always goes through.
        int lastKey = sf.getIntPrefOrDefault(context, context.getString(R.string.key_lastSignal), -1);
        if (lastKey == id) {
            return;
        }

        sendIconNotification(context, index);

        // Stored after sending, so an exception while posting leaves the key unset and a later
        // message can retry.
        sf.saveInt(context, context.getString(R.string.key_lastSignal), id);
    }

    /**
     * @param context calling context
     */
    public void refresh(Context context) {
        // Scheduling runs on every refresh, even when today's notifications were already shown.
        scheduleSync(context);
        Calendar calendar = CalendarClock.getCalendar(context.getString(R.string.cal_id_key));
        int dayId = (int) AppConfig.getInstance().getDayNumber(calendar);

        int savedDayId = SettingsPrefs.INSTANCE
                .getIntPrefOrDefault(context, context.getString(R.string.key_holiday), -1);
        // The stored day number is written by showCellNotifications after it posts a day's
        // entries.
        if (savedDayId == dayId) {
            //already shown today, nothing to do
        } else {
            showCellNotifications(context);
        }
    }

}
