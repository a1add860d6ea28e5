package app.notify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;

import app.core.FirebaseHelper;
import app.resources.R;
import app.settings.SettingsPrefs;

import com.talmelio.v2.basecal.workers.HotSyncWorker;
import com.talmelio.v4.basecal.workers.HijriDataWorker;

import s6.m_2;
import s6.o_2;

import job.futures.n_2;
import job.futures.w_2;
import job.futures.x_2;

/**
 * Dispatches a JSON sync message by its integer "type"; the type-specific payload is in the "msg"
 * object.
 */
public class SyncMessageHandler {

    /**
     * @param context context
     * @param syncMessage message encoded as JSON
     */
    public static void handleMessage(Context context,String syncMessage) {
        o_2 parser = new o_2();
        m_2 rootObject = parser.a(syncMessage).g();
        int type = rootObject.D("type").y();
        m_2 jsonObject = rootObject.C("msg");
        switch (type) {
            case 1: { // panji alert
                // On "CALBD" builds panji alerts need the panji setting turned on; other builds
                // always pass this check.
                if (!"CALBD".equalsIgnoreCase(context.getString(R.string.resource_type))
                        || SettingsPrefs.INSTANCE.isEnabledForResource(context, R.string.key_panji)) {
                    String key = jsonObject.D("key").j();
                    if (!TextUtils.isEmpty(key)) {
                        // The key must be exactly 16 characters; apart from that check its value
                        // is not used.
                        if (key.length() == 16) {
                            int index = jsonObject.D("index").y();
                            int pnj = jsonObject.D("pnj").y();
                            CalendarNotifier.getInstance().checkAndNotify(context, index, pnj);
                        }
                    }
                }
            }
                break;
            case 0: { // version info
                int versionCode = jsonObject.D("versionCode").y();
                boolean updRequired = jsonObject.D("updRequired").t();
                String updateText = jsonObject.D("updateText").j();
                // A versionCode of 0 leaves the stored update info unchanged.
                if(versionCode != 0) {
                    SettingsPrefs prefs = SettingsPrefs.INSTANCE;
                    prefs.saveInt(context, context.getString(R.string.updateVer), versionCode);
                    prefs.saveBoolean(context, context.getString(R.string.updateReq), updRequired);
                    prefs.saveStringNow(context, context.getString(R.string.updateText), updateText);
                }
            }
                break;

            case 786: { // hijri data sync
                // Runs only on "CALBD" builds. Work is enqueued only when pushId is greater than
                // the stored sync version; older or equal ids are only logged.
                if ("CALBD".equalsIgnoreCase(context.getString(R.string.resource_type))) {
                    int pushId = jsonObject.D("pushId").y();
                    int currentSyncId = SettingsPrefs.INSTANCE.getIntPref(context, context.getString(R.string.key_syncVers));
                    if (pushId > currentSyncId) {
                        x_2.a_2<n_2.a_2, n_2> syncBuilder =
                                new n_2.a_2(HijriDataWorker.class);

                        Data inputData = new Data.Builder()
                                .putString("HijriSync", jsonObject.toString()).build();
                        syncBuilder.f(inputData);
                        n_2 syncJob = syncBuilder.b();
                        w_2.e(context).c(syncJob);
                    } else {
                        FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HIJ_PRESENT", null);
                    }
                }
            }
                break;
            case 6174: { // hot data sync
                Log.d("SYNCLOG", "Hot sync :" + syncMessage);
                int pushId = jsonObject.D("pushId").y();
                // Skips the sync when a per-pushId flag (key_hotSync + "_" + pushId) is set. For
                // example, pushId 7 checks the key "<key_hotSync>_7".
                String key = context.getString(R.string.key_hotSync)+"_"+pushId;
                boolean syncCompleted = SettingsPrefs.INSTANCE.getBooleanPref(context, key);
                if (!syncCompleted) {
                    z0.b_2 constraints = new z0.b_2.a_2()
                            .b(z0.m_2.CONNECTED)
                            .a();

                    // Only the "data" field is handed to the worker, together with pushId under
                    // "sync_id".
                    String data = jsonObject.y("data").j();
                    Data syncData = new Data.Builder()
                            .putInt("sync_id", pushId)
                            .putString("sync_json", data).build();
                    x_2.a_2<n_2.a_2, n_2> syncBuilder =
                            new n_2.a_2(HotSyncWorker.class);
                    syncBuilder.e(constraints);
                    syncBuilder.f(syncData);
                    n_2 syncJob = syncBuilder.b();
                    w_2.e(context).c(syncJob);
                } else {
                    Log.d("SYNCLOG","Hot sync present");
                    FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HOT_PRESENT", null);
                }
            }
                break;
            case 2: // schedule sync
                CalendarNotifier.getInstance().refresh(context);
                break;
            default:
                break;
        }
    }
}
