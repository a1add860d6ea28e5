/*
 * Starts the older intent services directly and checks their notifications and stored data.
 * start() creates an IntentService and sends it one start command. It then idles the service's own
 * worker looper, read by reflection from mServiceLooper, so the intent is handled before the
 * assertions run. The notification tests start a service twice with the same intent and cancel
 * everything in between, so an empty second result shows the once-a-day rule.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.hijri2.HijriDates;
import app.notify.CalendarNotifierTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

/** The older services, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Prefix shared by the action names and the extra keys the services read.
     */
    private static final String ACTION = "com.talmelio.v2.basecal.service.action.";
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    private void start(Class<? extends IntentService> service, Intent intent) {
        IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(started, "mServiceLooper")).idle();
    }

    @Test
    public void notifServicePostsTodaysEventsOnceADay() {
        Intent intent = new Intent(ACTION + "NOTIF");
        // postToday runs the start inside its own setup and returns what assertTodaysEvents
        // checks.
        CalendarNotifierTest.assertTodaysEvents(CalendarNotifierTest.postToday(context, () -> start(NotifService.class, intent)));
        manager.cancelAll();
        start(NotifService.class, intent);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tithiServiceNotifiesATithiOnceADay() {
        Intent intent = new Intent(ACTION + "ACTION_NOTIF_TITHI").putExtra(ACTION + "EXTRA_TITHI_INDEX", 14)
                .putExtra(ACTION + "EXTRA_PANJIKA", 0);
        start(TithiService.class, intent);
        // The tithi index 14 doubles as the notification id.
        Notification notification = shadowOf(manager).getNotification(14);
        assertEquals("পূর্ণিমা", notification.extras.getString(Notification.EXTRA_TITLE));
        manager.cancelAll();
        start(TithiService.class, intent);
        assertNull(shadowOf(manager).getNotification(14));
    }

    @Test
    public void hijriSyncServiceSavesThePushedMonthStarts() throws Exception {
        Intent intent = new Intent(context, HijriSyncService.class).putExtra("com.talmelio.EXTRA_SYNC_DATA",
                "{\"pushId\":5,\"data\":{\"Data\":[{\"_id\":\"41\",\"yid\":\"2027069\",\"mid\":\"144810\"}]}}");
        // Creating the service already puts it in the foreground with its own notification, before
        // any command is sent.
        ServiceController<HijriSyncService> controller = Robolectric.buildService(HijriSyncService.class, intent).create();
        assertEquals("হিজরী তারিখ", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        controller.startCommand(0, 1);
        // The sync finishes off the test thread, so this polls for stopSelf up to 100 times at 50
        // ms, five seconds in all.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // GregorianCalendar months count from 0, so this asks for 10 March 2027, which the pushed
        // data makes day 1 of a Hijri month.
        assertEquals(1, HijriDates.getInstance().getHijriDate(context, new GregorianCalendar(2027, 2, 10)).getDate());
    }
}
