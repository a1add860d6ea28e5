/*
 * Drives CalendarNotifier against a fixed today. A day row listing two event ids is written
 * through HolidayDatabase.applySync, refresh posts notifications, and their titles and tap target
 * are read from the NotificationManager shadow. The two public static helpers let other tests run
 * their own posting code over the same row and the same assertions. A second refresh after
 * cancelAll must post nothing, which checks the once-a-day rule.
 */
package app.notify;

import static com.talmelio.v2.basecal.service.TalmelioFCMListenerServiceTest.dbSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.testing.WorkManagerTestInitHelper;

import app.calendar.store.HolidayDatabase;
import app.config.AppConfig;
import app.resources.R;
import clock.CalendarClock;

import com.google.gson.Gson;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.help.database.model.DBSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarNotifierTest {

    /** Puts today's events in a day row, as a sync would, and returns the posted notifications. */
    public static List<Notification> postToday(Context context, Runnable post) {
        // The row id is AppConfig's year-month prefix followed by the day of month as a plain int,
        // so on day 1 it ends in 1, not 01. It uses the same clock the notifier reads, so both
        // agree on today.
        Calendar today = CalendarClock.getCalendar(context.getString(R.string.cal_id_key));
        String id = AppConfig.getInstance().getYearMonthPrefix(today.get(Calendar.YEAR), today.get(Calendar.MONTH))
                + today.get(Calendar.DAY_OF_MONTH);
        // The row's data lists ids D001 and D003 under m. Gson parses the JSON from dbSync into
        // the DBSync that applySync takes.
        HolidayDatabase.getInstance(context).applySync(new Gson().fromJson(
                dbSync("obj_store_day", id, "{\"m\":[\"D001\",\"D003\"]}"), DBSync.class));
        post.run();
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    public static void assertTodaysEvents(List<Notification> posted) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // containsAll allows extra notifications, such as the day's own event that the caller
        // checks. The title list doubles as the failure message.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Pohela Boishakh", "Independence Day")));
        // Only the first notification's content intent is checked, and it must open
        // StarterActivity.
        assertEquals(StarterActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Today is 1 May 2026, a day of the month below 10, in the calendar's zone. */
    @Implements(CalendarClock.class)
    public static class FirstOfMay {
        @Implementation
        protected static Calendar getCalendar(String zoneId) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
            calendar.set(2026, Calendar.MAY, 1, 12, 0, 0);
            return calendar;
        }
    }

    @Test
    @Config(shadows = FirstOfMay.class, instrumentedPackages = "clock")
    public void todaysEventsArePostedOnceADay() {
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager is initialised for tests first, so any use of it during refresh finds an
        // instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        List<Notification> posted = postToday(context, () -> CalendarNotifier.getInstance().refresh(context));
        assertTodaysEvents(posted);
        // and the shipped event of the day
        assertTrue(posted.stream().anyMatch(n -> "May Day".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Clearing everything first means any notification counted next comes from the second
        // refresh alone.
        manager.cancelAll();
        CalendarNotifier.getInstance().refresh(context);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
