/*
 * Loads JSON objects stored as text in SQLite tables and keeps recent ones in memory. One shared
 * instance, built by create, opens the database through the base helper. getCachedObject checks a
 * 30-entry LRU cache and on a miss calls getObject, which queries on the IO dispatcher and parses
 * the data column. Query or parse failures give null, and null results are not cached, so the same
 * lookup hits the database again next time.
 */
package app.calendar.store

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.text.TextUtils
import androidx.collection.LruCache
import com.talmelio.v2.help.database.model.CellData
import app.core.FirebaseHelper
import base.BaseDatabaseHelper
import com.google.gson.Gson as JsonMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.ui.DbResourceIds
import res.IntegerIds

class ScarStorage
    private constructor(context: Context) : BaseDatabaseHelper(
        context, context.getString(DbResourceIds.DB_NAME), context.getString(
            DbResourceIds.DB_NAME
        ) + ".db", null, context.resources.getInteger(
            IntegerIds.DB_VERSION
        )
    ) {
    companion object {
        private var instance: ScarStorage? = null

        /**
         * Creates the instance on first call and returns the stored one afterwards; when
         * readableDatabase is null it logs an event and returns null without storing anything, so
         * a later call tries again.
         */
        fun create(context: Context): ScarStorage? {
            if (ScarStorage.instance == null) {
                val storage = ScarStorage(context)
                if (storage.readableDatabase == null) {
                    FirebaseHelper.logEvent(context, "NULL_DB", null)
                    return null
                }
                ScarStorage.instance = storage
            }
            return ScarStorage.instance
        }
    }
    // Keys are id + type with Kotlin null-to-string concatenation, so id "7" with a null type
    // gives the key "7null".
    private val jsonCache = LruCache<String, JSONObject>(30)

    private val jsonMapper = JsonMapper()

    private val cellCache: MutableMap<String, CellData> = HashMap()

    init {
        setupDatabase()
    }

    // Reads table obj_store when type is null or empty, otherwise obj_store_<type>, and parses
    // only the first matching row; no row, invalid JSON or a thrown query all give null.
    private suspend fun getObject(id: String?, type: String?): JSONObject? = withContext(Dispatchers.IO) {
        var data: String?
        var cursor: Cursor? = null
        var localObject: JSONObject? = null
        try {
            // The id is bound as an argument; only the table suffix is concatenated
            cursor = readableDatabase.rawQuery(
                "SELECT data FROM obj_store" + (if (TextUtils.isEmpty(type)) "" else "_$type") + " WHERE _id=?",
                arrayOf(id.toString())
            )
            if (cursor.moveToFirst()) {
                data = cursor.getString(0)
                try {
                    localObject = JSONObject(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: SQLiteDatabaseCorruptException) {
            FirebaseHelper.logException(e)
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
        } finally {
            // Runs on every path, including after exceptions, so the cursor is always released.
            cursor?.close()
        }
        localObject
    }



    suspend fun getCachedObject(id: String?, type: String?): JSONObject? {
        val key = id + type
        val cached = jsonCache[key]
        if (cached != null) return cached
        val loaded = getObject(id, type)
        if (loaded != null) jsonCache.put(key, loaded)
        return loaded
    }
}
