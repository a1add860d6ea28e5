/*
 * Runs the holiday color worker and checks the per-month day bits it stores in preferences under a
 * month key. Day d of the month sets bit d-1. So 1 and 10 Poush give 1L | 1L << 9, and 1 and 18
 * Boishakh give 1L | 1L << 17.
 */
package com.talmelio.v3.basecal.workers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import app.settings.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class HolidayColorWorkerTest {

    @Test
    public void holidaysBecomeTheDayBitsOfTheirRegionalMonth() {
        Context context = RuntimeEnvironment.getApplication();
        // doWork is called directly, so the work runs on the test thread and its result can be
        // asserted at once.
        HolidayColorWorker worker = TestWorkerBuilder.from(context, HolidayColorWorker.class,
                Executors.newSingleThreadExecutor()).build();
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // Victory Day (16 December) is 1 Poush, Christmas (25 December) 10 Poush 1433; calculation
        // mode 0.
        String key = "0143308_0";
        assertEquals(1L | 1L << 9, SettingsPrefs.INSTANCE.getLongPrefOrDefault(context, key, 0L));
        // 14 April and 1 May 2027 are 1 and 18 Boishakh 1434.
        assertEquals(1L | 1L << 17, SettingsPrefs.INSTANCE.getLongPrefOrDefault(context, "0143400_0", 0L));
    }
}
