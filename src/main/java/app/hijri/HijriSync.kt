/*
 * Stores pushed Hijri date tuples in the holiday database, skipping a payload whose push id
 * matches the one already saved in settings. The two entry points take the payload either as a
 * parsed HijriUpdate or as raw JSON text. Both compare push ids, save the tuples, write the new id
 * only after a successful save, and log an analytics event. False means the save failed or the
 * update was null; a matching id counts as success.
 */
package app.hijri

import android.content.Context
import android.text.TextUtils
import app.calendar.store.HolidayDatabase
import app.core.FirebaseHelper
import app.resources.IntRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.datecalculation.bean.HijriTuple

object HijriSync {

    /**
     * Expects an object with a Data array and maps each element in order to a HijriTuple with
     * Gson. If Data is absent, tuplesArray is null and the loop throws.
     */
    fun parseHijriTuples(monthData: JsonObject): List<HijriTuple> {
        val mapper = Gson()
        val tuplesArray = monthData.getAsJsonArray("Data")
        val result = ArrayList<HijriTuple>()
        for (i in 0 until tuplesArray.size()) {
            result.add(mapper.fromJson(tuplesArray.get(i), HijriTuple::class.java))
        }
        return result
    }

    fun syncHijriFromUpdate(context: Context, data: HijriUpdate?): Boolean {
        if (data == null) return false

        val hijriKey = ResourceIds.HIJRI_PUSH_ID_KEY
        // When no id is stored, the IntRes.HIJRI_DEFAULT value stands in, so a push whose id
        // equals that default is treated as already applied.
        val currentPushId = SettingsPrefs.getIntPrefOrDefault(
            context,
            context.getString(hijriKey),
            context.resources.getInteger(IntRes.HIJRI_DEFAULT)
        )

        // Example: with stored id 7, an update with pushId 8 saves its tuples and stores 8, while
        // pushId 7 returns true with nothing written or logged.
        if (data.pushId.toInt() != currentPushId) {
            val items = data.data.Data
            val saved = HolidayDatabase.getInstance(context).saveLegacyTuples(items)
            if (!saved) {
                FirebaseHelper.logEvent(context, "SYNC_HIJAZ_ERR")
                return false
            }
            // The id is written only after a successful save, so after a failed save the same push
            // id is still seen as new on a later call.
            SettingsPrefs.saveInt(context, context.getString(hijriKey), data.pushId.toInt())
            FirebaseHelper.logEvent(context, "SYNC_HIJAZ_COMPLETE")
        }
        return true
    }

    fun syncHijriFromPush(context: Context, data: String?): Boolean {
        if (!TextUtils.isEmpty(data)) {
            // Malformed JSON or a missing pushId throws here uncaught. A null or empty string
            // skips all work and still returns true.
            val obj = JsonParser().parse(data).asJsonObject
            val pushId = obj.get("pushId").asInt
            val hijriKey = ResourceIds.HIJRI_PUSH_ID_KEY
            val currentPushId = SettingsPrefs.getIntPrefOrDefault(
                context,
                context.getString(hijriKey),
                context.resources.getInteger(IntRes.HIJRI_DEFAULT)
            )

            val event: String
            if (pushId != currentPushId) {
                val dataJson = obj.getAsJsonObject("data")
                val tuples = parseHijriTuples(dataJson)
                val saved = HolidayDatabase.getInstance(context).saveTuples(tuples)
                if (!saved) {
                    FirebaseHelper.logEvent(context, "SYNC_HIJFCM_ERR")
                    return false
                }
                SettingsPrefs.saveInt(context, context.getString(hijriKey), pushId)
                event = "SYNC_HIJFCM_COMPLETE"
            } else {
                // Unlike the update path, a matching id here still logs an event.
                event = "SYNC_HIJ_PRESENT"
            }
            FirebaseHelper.logEvent(context, event)
        }
        return true
    }
}
