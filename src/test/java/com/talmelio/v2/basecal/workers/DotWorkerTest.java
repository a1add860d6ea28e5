/*
 * Checks that the home-calendar dot worker marks days of the current month from the synced day and
 * static tables. Day rows are keyed by the year-month prefix plus the day number, and static rows
 * by the month prefix alone. The worker stores one bit per day in a long preference under the
 * month's sync key.
 */
package com.talmelio.v2.basecal.workers;

import static com.talmelio.v2.basecal.service.TalmelioFCMListenerServiceTest.dbSync;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.ListenableWorker;

import app.calendar.store.HolidayDatabase;
import app.config.AppConfig;
import app.settings.SettingsPrefs;

import com.google.gson.Gson;
import com.talmelio.v2.help.database.model.DBSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DotWorkerTest {

    @Test
    public void homeCalendarDotsMarkTheDaysWithEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance(Locale.ENGLISH);
        AppConfig keys = AppConfig.getInstance();
        String day = keys.getYearMonthPrefix(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        HolidayDatabase db = HolidayDatabase.getInstance(context);
        db.applySync(new Gson().fromJson(dbSync("obj_store_day", day + "3", "{\"m\":[\"D001\"]}"), DBSync.class));
        db.applySync(new Gson().fromJson(dbSync("obj_store_day", day + "4", "{\"m\":[\"X7\"]}"), DBSync.class));
        db.applySync(new Gson().fromJson(dbSync("obj_store_static", keys.getMonthPrefix(now.get(Calendar.MONTH)) + "5",
                "{\"m\":[\"D002\"]}"), DBSync.class));
        assertEquals(ListenableWorker.Result.success(), SyncWorkerTest.run(context, HomeCalDotWorker.class));
        long dots = SettingsPrefs.INSTANCE.getLongPref(context, keys.getSyncKey(now, ""));
        // Day n sits on bit n-1. The mask keeps days 3 to 5, and 0b10100 expects days 3 and 5
        // marked while day 4, whose event id is X7, is not.
        assertEquals(0b10100, dots & 0b11100);
    }
}
