/*
 * Wraps a Context to create notification channels and return NotificationCompat builders bound to
 * them, for use on Android O and later. Construction always registers the shared daily channel.
 * createChannelBuilder registers a separate high-importance channel per title, and both builders
 * set the notification sound when alerts are enabled in settings.
 */
package app.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.resources.R;
import app.settings.SettingsPrefs;

public class ChannelContext extends ContextWrapper {

    /**
     * Looked up from the system on first use and cached for this wrapper's lifetime.
     */
    private NotificationManager notificationManager;

    public ChannelContext(Context base) {
        super(base);
        createDailyChannel();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createDailyChannel() {
        // Registering a channel id that already exists does not create a duplicate, so running
        // this on every construction is harmless. Any exception is printed and swallowed, so
        // construction still completes.
        try {
            NotificationChannel channel = new NotificationChannel("com.talmelio.notif.DAILY",
                    getApplicationContext().getString(R.string.channel_group_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder createDailyBuilder(){
        // Auto-cancel is off, so tapping the notification does not dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.talmelio.notif.DAILY").setAutoCancel(false);
        if(SettingsPrefs.INSTANCE.isAlertEnabled(getApplicationContext())) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);
        }
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder createChannelBuilder(String title){
        // The channel id is derived from the title, so equal titles share one channel and
        // different titles each get their own.
        String id = "Channel_"+title;
        // High importance here, unlike the default importance of the daily channel.
        NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(false);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id).setAutoCancel(false);
        if(SettingsPrefs.INSTANCE.isAlertEnabled(getApplicationContext())) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);
        }
        return builder;
    }
}
