/*
 * Decodes a JSON push message and acts on its numeric "type", reading details from the nested
 * "msg" object. Type 1 forwards an alert to CalendarNotifier.checkAndNotify, type 2 runs
 * CalendarNotifier.refresh, and type 0 stores version and update-prompt info in settings. Types
 * 786 and 6174 enqueue one-time WorkManager jobs with the payload, each skipped if its push id was
 * already handled. Malformed JSON, a missing "type" or a missing required field throws, and
 * unknown types are ignored.
 */
package app.notify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.core.FirebaseHelper;
import app.resources.R;
import app.settings.SettingsPrefs;

import com.talmelio.v2.basecal.workers.HotSyncWorker;
import com.talmelio.v4.basecal.workers.HijriDataWorker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SyncMessageHandler {

    /**
     * @param context context
     * @param syncMessage message encoded as JSON
     */
    public static void handleMessage(Context context,String syncMessage) {
        JsonParser parser = new JsonParser();
        // Gson throws if the text is not valid JSON or its root is not an object.
        JsonObject rootObject = parser.parse(syncMessage).getAsJsonObject();
        // A missing "type" makes get return null, so this line throws before any branch runs.
        int type = rootObject.get("type").getAsInt();
        JsonObject jsonObject = rootObject.getAsJsonObject("msg");
        switch (type) {
            case 1: { // panji alert
                // For a CALBD resource, alerts pass only when the panji setting is enabled; other
                // resource types always pass.
                if (!"CALBD".equalsIgnoreCase(context.getString(R.string.resource_type))
                        || SettingsPrefs.INSTANCE.isEnabledForResource(context, R.string.key_panji)) {
                    String key = jsonObject.get("key").getAsString();
                    if (!TextUtils.isEmpty(key)) {
                        // Keys that are empty or not exactly 16 characters are dropped without
                        // reading index or pnj.
                        if (key.length() == 16) {
                            int index = jsonObject.get("index").getAsInt();
                            int pnj = jsonObject.get("pnj").getAsInt();
                            CalendarNotifier.getInstance().checkAndNotify(context, index, pnj);
                        }
                    }
                }
            }
                break;
            case 0: { // version info
                int versionCode = jsonObject.get("versionCode").getAsInt();
                boolean updRequired = jsonObject.get("updRequired").getAsBoolean();
                String updateText = jsonObject.get("updateText").getAsString();
                // A versionCode of 0 leaves all three stored values unchanged.
                if(versionCode != 0) {
                    SettingsPrefs prefs = SettingsPrefs.INSTANCE;
                    prefs.saveInt(context, context.getString(R.string.updateVer), versionCode);
                    prefs.saveBoolean(context, context.getString(R.string.updateReq), updRequired);
                    // Version, required flag and text are stored together, so readers see a
                    // consistent set.
                    prefs.saveStringNow(context, context.getString(R.string.updateText), updateText);
                }
            }
                break;

            case 786: { // hijri data sync
                // Handled only for the CALBD resource type; other builds ignore this message.
                if ("CALBD".equalsIgnoreCase(context.getString(R.string.resource_type))) {
                    int pushId = jsonObject.get("pushId").getAsInt();
                    int currentSyncId = SettingsPrefs.INSTANCE.getIntPref(context, context.getString(R.string.key_syncVers));
                    // Only a push id greater than the stored sync version enqueues work; equal or
                    // lower ids just log an event.
                    if (pushId > currentSyncId) {
                        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> syncBuilder =
                                new OneTimeWorkRequest.Builder(HijriDataWorker.class);

                        // The whole "msg" object is re-serialised and passed to the worker under
                        // "HijriSync". This job has no network constraint.
                        Data inputData = new Data.Builder()
                                .putString("HijriSync", jsonObject.toString()).build();
                        syncBuilder.setInputData(inputData);
                        OneTimeWorkRequest syncJob = syncBuilder.build();
                        WorkManager.getInstance(context).enqueue(syncJob);
                    } else {
                        FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HIJ_PRESENT", null);
                    }
                }
            }
                break;
            case 6174: { // hot data sync
                Log.d("SYNCLOG", "Hot sync :" + syncMessage);
                int pushId = jsonObject.get("pushId").getAsInt();
                // Completion is tracked per push id under a key such as hotSync key plus "_42";
                // this method only reads the flag.
                String key = context.getString(R.string.key_hotSync)+"_"+pushId;
                boolean syncCompleted = SettingsPrefs.INSTANCE.getBooleanPref(context, key);
                if (!syncCompleted) {
                    // Unlike the Hijri job, this one waits for a connected network.
                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build();

                    String data = jsonObject.get("data").getAsString();
                    // The worker gets the push id and the "data" string as separate inputs.
                    Data syncData = new Data.Builder()
                            .putInt("sync_id", pushId)
                            .putString("sync_json", data).build();
                    WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> syncBuilder =
                            new OneTimeWorkRequest.Builder(HotSyncWorker.class);
                    syncBuilder.setConstraints(constraints);
                    syncBuilder.setInputData(syncData);
                    OneTimeWorkRequest syncJob = syncBuilder.build();
                    WorkManager.getInstance(context).enqueue(syncJob);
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
