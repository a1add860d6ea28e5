/*
 * Runs the periodic database sync against a local S3 server and checks when it downloads. remote()
 * puts the sync switch, credentials and sync number into Remote Config defaults, and zip() packs
 * an update as the single entry data.json. run() executes one worker instance and blocks for its
 * result. The full test goes through CalendarNotifier.refresh, which enqueues SYNC_WORK, and then
 * the test driver; the short test calls the worker directly with no server started.
 */
package com.talmelio.v2.basecal.workers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.aws.LocalS3Bucket;
import app.calendar.store.HolidayDatabase;
import app.notify.CalendarNotifier;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.talmelio.v2.basecal.service.TalmelioFCMListenerServiceTest.dbSync;

/** The periodic sync: the database update is fetched from S3 with a presigned URL and applied. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The values are set as defaults rather than fetched config, so each call replaces what the
     * worker reads.
     */
    private static void remote(String syncNum) {
        Map<String, Object> values = new HashMap<>();
        values.put("sync_enabled", true);
        values.put("sync_id", "AKIDTALMELIO");
        values.put("sync_key", "sync-secret-key");
        values.put("sync_num", syncNum);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    private static byte[] zip(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Also used by DotWorkerTest. The future from startWork is waited on, so this returns only
     * after the worker has finished.
     */
    public static ListenableWorker.Result run(Context context, Class<? extends ListenableWorker> worker) throws Exception {
        return TestListenableWorkerBuilder.from(context, worker).build().startWork().get();
    }

    @Test
    public void scheduledSyncDownloadsTheSignedFileFromS3() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        LocalS3Bucket bucket = new LocalS3Bucket("AKIDTALMELIO", "sync-secret-key", context.getString(ResourceIds.SYNC_SECRET));
        // The object sits under 12, the number after X in the sync number 1X12 set below.
        bucket.put("/sync/calbd/12/sync.db", zip(dbSync("obj_store_data", "D970", "{\"t\":\"Synced event\"}")));
        bucket.start(context.getString(ResourceIds.SYNC_URL));
        // A device east of UTC: S3 rejects a request dated after the current UTC time.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            remote("1X12");
            CalendarNotifier.getInstance().refresh(context);
            WorkManager workManager = WorkManager.getInstance(context);
            UUID id = workManager.getWorkInfosForUniqueWork("SYNC_WORK").get().get(0).getId();
            // The worker waits for the download, whose answer Volley delivers on the main thread.
            Thread worker = new Thread(() -> WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(id));
            worker.start();
            // The main looper is pumped between 20 ms joins until the worker thread ends; without
            // this the download answer is never delivered.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            assertEquals("Synced event", HolidayDatabase.getInstance(context).getJsonObject("D970", "data").getString("t"));
            // After applying the file, the worker records the sync number, and the periodic job is
            // enqueued again.
            assertEquals("1X12", SettingsPrefs.INSTANCE.getStringPref(context, "com.talmelio.LAST_SYNC_INFO", "NONE"));
            assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(id).get().getState());
        } finally {
            // The default zone and the server are restored even if an assertion fails.
            TimeZone.setDefault(deviceZone);
            bucket.stop();
        }
    }

    @Test
    public void aSyncForAnotherAppOrAlreadyAppliedIsNotDownloaded() throws Exception {
        remote("2X13");
        // A sync number starting with 2 fails. One equal to the last applied number succeeds
        // without downloading.
        assertEquals(ListenableWorker.Result.failure(), run(context, SyncWorker.class));
        SettingsPrefs.INSTANCE.saveString(context, "com.talmelio.LAST_SYNC_INFO", "1X13");
        remote("1X13");
        assertEquals(ListenableWorker.Result.success(), run(context, SyncWorker.class));
    }
}
