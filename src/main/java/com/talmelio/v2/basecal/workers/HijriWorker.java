/*
 * Runs as a WorkManager job that loads Hijri calendar data for the current date, using localized
 * month, weekday and era strings and the app locale. It then passes the resulting bytes to a
 * handler. It waits at most one minute on the object that load returns. The job succeeds only when
 * the handler returns true. Any exception, including a timeout or a failed cast to byte[], becomes
 * failure.
 */
package com.talmelio.v2.basecal.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import l7.StringRes;

import r8.HijriDataHandler;

import t1.Task;
import t1.TaskResult;

import j7.CalendarDataLoader;

import d8.AppSettings;

public class HijriWorker  extends Worker {

    public HijriWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            Calendar cal = Calendar.getInstance();

            // The listener ignores callbacks, because the result is read through the returned
            // object's get instead.
            Task.Listener l = new Task.Listener() {
                @Override
                public void onResult(TaskResult result) {
                    // no-op
                }
            };

            byte[] msg = (byte[]) CalendarDataLoader.getInstance().
                    load(cal, getApplicationContext().getString(StringRes.hijriMonthsLong),
                            getApplicationContext().getString(StringRes.hijriMonthsShort),
                            getApplicationContext().getString(StringRes.hijriWeekdaysLong),
                            getApplicationContext().getString(StringRes.hijriWeekdaysShort),
                            getApplicationContext().getString(StringRes.hijriEra),
                            AppSettings.getLocale(getApplicationContext()), l)
                            .get(1, TimeUnit.MINUTES);

            return HijriDataHandler.getInstance().handle(getApplicationContext(), msg) ?
                    Result.success() : Result.failure();

        }catch (Exception e) {
            return Result.failure();
        }
    }
}
