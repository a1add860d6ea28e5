/*
 * Runs a Hijri date sync as a foreground service. onCreate shows an ongoing notification and
 * creates its channel on Android O and later. Each start command hands the intent's sync extra to
 * HijriDates on a new background thread, which stops the service when done. START_STICKY lets the
 * system restart the service with a null intent; in that case syncHijri skips the sync and only
 * stops.
 */
package com.talmelio.v2.basecal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.hijri2.HijriDates;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

public class HijriSyncService extends Service {

    final int notificationId = 45455;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                createChannel(manager) : "";
        startForeground(notificationId, new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(DrawableIds.syncNotifIcon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentTitle(getString(ResourceIds.syncNotifTitle))
                .setContentText(getString(ResourceIds.syncNotifText)).build());
    }

    private String createChannel(NotificationManager manager) {
        final String channelId = "talmelio_hijri_update";
        final String channelName = "হিজরী তারিখ নবীকরণ";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        // The channel is registered with this later importance, not the one given to the
        // constructor, because createNotificationChannel runs after this call.
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The sync runs off the main thread, so onStartCommand returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncHijri(HijriSyncService.this, intent);
            }
        }).start();
        return START_STICKY;
    }

    private void syncHijri(Context ctx, Intent intent) {
        if (intent != null) {
            String data = intent.getStringExtra("com.talmelio.EXTRA_SYNC_DATA");
            HijriDates.getInstance().syncHijriData(ctx, data);
        }
        // Reached after the sync and also for a null intent, so the foreground notification goes
        // away in either case.
        stopSelf();
    }

}
