/*
 * Sends push messages of each numeric type through the Firebase messaging intent to the FCM
 * service. It checks the stored preferences, notifications and WorkManager jobs that each type
 * leads to. deliver() wraps a type and a JSON body into the message extra, asserts that the
 * manifest routes the messaging action to this service, then creates and starts it. setUp installs
 * the test WorkManager before each test so that work lookups by the worker's class name as tag,
 * and the test driver, both function. The push-id tests deliver the same message twice and expect
 * a single job, showing that the service remembers handled ids.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.calendar.store.HolidayDatabase;
import app.hijri2.HijriDates;
import app.resources.R;
import app.settings.SettingsPrefs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talmelio.v2.basecal.activity.SettingsActivity;
import com.talmelio.v2.basecal.workers.HotSyncWorker;
import com.talmelio.v2.help.database.model.DBObject;
import com.talmelio.v2.help.database.model.DBSchema;
import com.talmelio.v2.help.database.model.DBSync;
import com.talmelio.v4.basecal.workers.HijriDataWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** Push messages of each type, delivered to the FCM service as Firebase delivers them. */
@RunWith(RobolectricTestRunner.class)
public class TalmelioFCMListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsPrefs prefs = SettingsPrefs.INSTANCE;

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
    }

    /**
     * Builds the JSON of a database update with one table holding one row at version 1. The worker
     * tests reuse it to fake synced rows.
     */
    public static String dbSync(String table, String id, String data) {
        DBObject row = new DBObject();
        row._id = id;
        row._v = 1;
        row.data = data;
        DBSchema schema = new DBSchema();
        schema.tbl = table;
        schema.tups = Collections.singletonList(row);
        DBSync sync = new DBSync();
        sync.upd = Collections.singletonList(schema);
        return new Gson().toJson(sync);
    }

    private void deliver(int type, String msg) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("msg", new Gson().fromJson(msg, JsonObject.class));
        // The msg object travels as a string inside message, next to a topic sender, in the shape
        // the service parses.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("message", message.toString()).putExtra("from", "/topics/tithi");
        // Fails here if the manifest no longer resolves the messaging action to this service.
        assertEquals(TalmelioFCMListenerService.class.getName(),
                context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(TalmelioFCMListenerService.class, intent).create().startCommand(0, 1);
    }

    private List<WorkInfo> work(Class<?> worker) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
    }

    private String title(NotificationManager manager, int id) {
        Notification notification = shadowOf(manager).getNotification(id);
        // Null when no notification with that id is posted.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void updateInfoIsStoredForTheUpdatePrompt() {
        // A version code of 0 is ignored and the stored value stays -404. A real code stores the
        // version, the skip flag and the update text.
        deliver(0, "{\"versionCode\":0,\"updRequired\":true,\"updateText\":\"ignored\"}");
        assertEquals(-404, prefs.getIntPref(context, context.getString(R.string.key_latest_version)));
        deliver(0, "{\"versionCode\":120,\"updRequired\":true,\"updateText\":\"Please update\"}");
        assertEquals(120, prefs.getIntPref(context, context.getString(R.string.key_latest_version)));
        assertTrue(prefs.getBooleanPref(context, context.getString(R.string.key_skip_update)));
        assertEquals("Please update", prefs.getStringPrefOrEmpty(context, context.getString(R.string.key_update_message)));
    }

    @Test
    public void tithiAlertPostsOneNotificationADay() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The alert index 10 is also the notification id that title() reads.
        String alert = "{\"key\":\"0123456789abcdef\",\"index\":10,\"pnj\":0}";
        deliver(1, alert);
        assertNull("CALBD: only with the panji alert setting on", title(manager, 10));
        // the user turns the alert on in the settings screen
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(context.getString(R.string.key_panji)).performClick();
        // With the setting on, an alert with a different key and one for panjika 1 are both
        // dropped; only the original alert posts its title.
        deliver(1, alert.replace("0123456789abcdef", "short"));
        deliver(1, alert.replace("\"pnj\":0", "\"pnj\":1"));
        assertNull(title(manager, 10));
        deliver(1, alert);
        assertEquals("একাদশী", title(manager, 10));
        manager.cancelAll();
        deliver(1, alert);
        assertNull("the same alert once a day", title(manager, 10));
    }

    @Test
    public void hijriSyncRunsTheHijriWorkerOnANewPushId() throws Exception {
        // Type 786 carries Hijri month data. The worker runs in the background, so the test polls
        // for up to five seconds until it finishes.
        String push = "{\"pushId\":9,\"data\":{\"Data\":[{\"_id\":\"40\",\"yid\":\"2027040\",\"mid\":\"144809\"}]}}";
        deliver(786, push);
        for (int i = 0; i < 100 && !work(HijriDataWorker.class).get(0).getState().isFinished(); i++) {
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work(HijriDataWorker.class).get(0).getState());
        // Month 1 is February, so 9 February 2027 becomes day 1 after the sync.
        assertEquals(1, HijriDates.getInstance().getHijriDate(context, new GregorianCalendar(2027, 1, 9)).getDate());
        // The same push id again enqueues no second job.
        deliver(786, push);
        assertEquals(1, work(HijriDataWorker.class).size());
    }

    @Test
    public void hotSyncAppliesItsRowsOnceAPushId() throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("pushId", 21);
        // Here the update travels as a JSON string in data, not as a nested object.
        msg.addProperty("data", dbSync("obj_store_data", "D960", "{\"t\":\"Hot event\"}"));
        deliver(6174, msg.toString());
        // The hot sync job waits on constraints, and marking them met runs it at once.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work(HotSyncWorker.class).get(0).getId());
        assertEquals(WorkInfo.State.SUCCEEDED, work(HotSyncWorker.class).get(0).getState());
        assertEquals("Hot event", HolidayDatabase.getInstance(context).getJsonObject("D960", "data").getString("t"));
        // The done flag is read under the key the worker wrote: the same push id is not run again.
        deliver(6174, msg.toString());
        assertEquals(1, work(HotSyncWorker.class).size());
    }

    @Test
    public void refreshSchedulesTheSyncWorker() throws Exception {
        // Type 2 with an empty body only schedules the unique SYNC_WORK job, which stays enqueued.
        deliver(2, "{}");
        List<WorkInfo> sync = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SYNC_WORK").get();
        assertEquals(1, sync.size());
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
    }
}
