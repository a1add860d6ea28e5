/*
 * Reads and writes an Android SQLite database of calendar data, where most tables hold JSON text
 * in a data column keyed by _id, and a locale adds a "_locale" suffix to the table name. Readers
 * fetch rows by exact id, LIKE pattern or IN list, then parse them into JSONObject or, through
 * Gson, into model classes. Day lookups merge rows from a locale-specific obj_store_day table with
 * rows from obj_store_static. Writers upsert mhdtx rows or apply sync batches inside one
 * transaction. One shared instance holds an LRU of parsed JSON, a CellData map that only
 * loadCellData fills, and a Holidays result reused while panjika stays the same.
 */
package app.calendar.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import app.core.FirebaseHelper;
import app.ui.DbResourceIds;
import res.IntegerResourceIds;

import com.talmelio.datecalculation.bean.DandaToken;
import com.talmelio.datecalculation.bean.HijriTuple;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.v2.help.database.model.DBObject;
import com.talmelio.v2.help.database.model.DBSchema;
import com.talmelio.v2.help.database.model.DBSync;
import com.talmelio.v2.help.database.model.EclipseInfo;
import com.talmelio.v2.help.database.model.EventListWrap;
import com.talmelio.v2.help.database.model.SangkrantiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import holiday.HolidayDateTitles;
import holiday.HolidayEntry;
import holiday.HolidayTuple;
import holiday.Holidays;
import holiday.StateCode;
import converter.DateConverter;

import app.config.AppConfig;
import base.BaseDatabaseHelper;
import com.google.gson.Gson;
import clock.CalendarClock;

/**
 * Everything goes through the single instance returned by getInstance, so the caches below are
 * shared by every caller in the process.
 */
public class HolidayDatabase extends BaseDatabaseHelper {
    private static HolidayDatabase instance = null;
    /**
     * Holds at most 30 parsed objects, keyed by id joined to locale (see getJsonObject); only
     * non-null results are stored.
     */
    private LruCache<String, JSONObject> jsonCache = new LruCache<>(30);
    /**
     * Empty until loadCellData runs, so getCellData returns null for every key before that.
     */
    private Map<String, CellData> cellDataCache = new HashMap<>();
    /**
     * Built by loadHolidays and returned again on later calls for as long as the panjika value
     * matches.
     */
    private Holidays cachedHolidays;
    private Gson jsonMapper = new Gson();

    /**
     * A database whose readable handle is null is logged as NULL_DB and is not stored, so null is
     * returned and the next call tries again from scratch.
     */
    public static HolidayDatabase getInstance(Context context) {
        if (instance == null) {
            HolidayDatabase db = new HolidayDatabase(context);
            if (db.getReadableDatabase() == null) {
                FirebaseHelper.INSTANCE.logEvent(context, "NULL_DB", null);
                return null;
            }
            instance = db;
        }
        return instance;
    }

    private HolidayDatabase(Context context) {
        // The database name and the file name both come from the same string resource, with ".db"
        // appended for the file; the schema version comes from an integer resource.
        super(context, context.getString(DbResourceIds.dbName), context.getString(DbResourceIds.dbName) + ".db", null, context.getResources().getInteger(IntegerResourceIds.dbVersion));
        setupDatabase();
    }

    /**
     * Reads the single row with this _id from obj_store or obj_store_<locale>; for locale "bn" the
     * table is obj_store_bn. The result is null when no row exists, when its text is not valid
     * JSON, or when any query error is logged; the cursor is closed on every path.
     */
    private JSONObject loadObject(String docId, String locale) {
        Cursor cursor = null;
        try {
            String suffix = TextUtils.isEmpty(locale) ? "" : "_" + locale;
            cursor = getReadableDatabase()
                    .rawQuery("SELECT data FROM obj_store" + suffix + " WHERE _id=?", new String[]{String.valueOf(docId)});

            if (cursor.moveToFirst()) {
                String dataStr = cursor.getString(0);
                JSONObject json = null;
                try {
                    // A parse failure only prints the trace, so the method returns null just as it
                    // does for a missing row.
                    json = new JSONObject(dataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            FirebaseHelper.INSTANCE.logException(e);
        } catch (Exception ex) {
            FirebaseHelper.INSTANCE.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns at most three (yid, mid) pairs whose yid is at least the given tuple's yid; a null
     * argument gives null rather than an empty list.
     */
    public List<HijriTuple> getTuplesAfter(HijriTuple tuple) {
        if (tuple != null) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT yid,mid FROM mhdtx WHERE yid >=" + tuple.yid + " LIMIT 3", null);
            List<HijriTuple> tuples = new ArrayList<>();
            while (cursor.moveToNext()) {
                HijriTuple t = new HijriTuple();
                t.yid = cursor.getInt(0);
                t.mid = cursor.getInt(1);
                tuples.add(t);
            }
            cursor.close();

            return tuples;
        }

        return null;
    }

    /**
     * When a cached result exists with the same panjika it is returned as is, and the other
     * arguments, including today, are ignored. Otherwise the method reads holiday rows for this
     * year and next year and builds one HolidayEntry per row that has at least one "m" item.
     */
    public Holidays loadHolidays(Map<String, String> stateList, Map<String, List<String>> stateOptions, String[] ctArray, DateConverter dt, Calendar today, int panjika) {
        if (cachedHolidays != null && panjika == cachedHolidays.getPanjika())
            return cachedHolidays;

        Calendar secYear = (Calendar) today.clone();
        secYear.add(Calendar.YEAR, 1);

        String year1 = AppConfig.getInstance().formatYear(today.get(Calendar.YEAR));
        String year2 = AppConfig.getInstance().formatYear(secYear.get(Calendar.YEAR));

        // LIKE with no wildcard matches only ids equal to the formatted year text, ignoring ASCII
        // case; ORDER BY _id keeps the entries in id order.
        String q = "SELECT _id,data FROM obj_store_holidays WHERE _id LIKE '" + year1 + "' OR _id LIKE '" + year2 + "' ORDER BY _id";

        Cursor cursor = getReadableDatabase().rawQuery(q, null);
        int curYear = today.get(Calendar.YEAR);
        int curDoy = today.get(Calendar.DAY_OF_YEAR);
        int maxStates = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<HolidayEntry> holidays = new ArrayList<>();
        int gCounter = 0;
        while (cursor.moveToNext()) {
            try {
                String hJson = cursor.getString(1);
                JSONObject holiday = new JSONObject(hJson);
                JSONArray indices = holiday.getJSONArray("m");
                String iDate = holiday.getString("d");
                Date d = sdf.parse(iDate);
                Calendar hCal = Calendar.getInstance();
                hCal.setTime(d);
                HolidayDateTitles hTitle = dt.toDateTitles(hCal);
                // Year and day of year are tested separately. With today at day 100, a holiday on
                // day 50 of this year is counted, while one on day 200 of last year is not. The
                // count happens before the row is parsed further, so a row that fails later still
                // counts.
                if (hCal.get(Calendar.YEAR) <= curYear && hCal.get(Calendar.DAY_OF_YEAR) <= curDoy) {
                    gCounter++;
                }

                List<HolidayTuple> title_states = new ArrayList<>();

                // maxStates is the largest "m" length among rows that got this far, including rows
                // later skipped by an exception.
                if (indices.length() > maxStates) {
                    maxStates = indices.length();
                }

                if (indices.length() != 0) {
                    for (int i = 0; i < indices.length(); i++) {
                        JSONObject idxObj = indices.getJSONObject(i);
                        String tableKey = idxObj.getString("id");
                        // Each "m" item names a CellData row in obj_store_data; this reads it
                        // through getObject and the JSON cache.
                        CellData lData = getObject(tableKey, "data", CellData.class);
                        JSONObject pil = idxObj.getJSONObject("pil");
                        Iterator<String> p_keys = pil.keys();
                        List<StateCode> codes = new ArrayList<>();
                        while (p_keys.hasNext()) {
                            String key = p_keys.next();
                            String value = stateList.get(key);
                            List<String> stateCodes = stateOptions.get(key);
                            // Each "pil" key gives a display value from stateList, and its integer
                            // selects an entry from that key's stateOptions list. For key "k" with
                            // pil value 2, the code is stateOptions.get("k").get(2).
                            codes.add(new StateCode(value, stateCodes.get(pil.getInt(key))));
                        }
                        // The title is the CellData t text, a space, and the ctArray entry at
                        // index ct. The last flag is true only when mn equals 1.
                        title_states.add(new HolidayTuple(lData.getT() + " " + ctArray[lData.getCt()], codes, lData.getMn() == 1));
                    }

                    holidays.add(new HolidayEntry(hTitle, iDate, title_states));
                }
            } catch (Exception ignored) {

            }
        }
        cachedHolidays = new Holidays(gCounter, holidays, maxStates, panjika);
        cursor.close();
        return cachedHolidays;
    }

    /**
     * Same as queryDayObjects with no exact-id exclusion row.
     */
    public Map<String, JSONObject> getDayObjects(String later, String rel, String locale) {

        return queryDayObjects(later, rel, null, locale);

    }

    /**
     * Collects the "d" date of each holiday row for this year and next year in which some "m"
     * item's pil has the given key, compared ignoring case, with value 0.
     */
    public List<String> getHolidayDates(String key) {
        List<String> filterList = new ArrayList<>();
        Calendar today = CalendarClock.now();

        String year1 = AppConfig.getInstance().formatYear(today.get(Calendar.YEAR));
        today.add(Calendar.YEAR, 1);
        String year2 = AppConfig.getInstance().formatYear(today.get(Calendar.YEAR));

        String q = "SELECT _id,data FROM obj_store_holidays WHERE _id LIKE '" + year1 + "' OR _id LIKE '" + year2 + "' ORDER BY _id";
        Cursor cursor = getReadableDatabase().rawQuery(q, null);

        while (cursor.moveToNext()) {
            try {
                String hJson = cursor.getString(1);
                JSONObject holiday = new JSONObject(hJson);
                JSONArray indices = holiday.getJSONArray("m");
                String iDate = holiday.getString("d");

                for (int i = 0; i < indices.length(); i++) {
                    JSONObject pil = indices.getJSONObject(i).getJSONObject("pil");
                    Iterator<String> p_keys = pil.keys();
                    while (p_keys.hasNext()) {
                        String pkey = p_keys.next();
                        if (key.equalsIgnoreCase(pkey) && pil.getInt(pkey) == 0) {
                            filterList.add(iDate);
                            // The break leaves only the key loop. A row with two matching "m"
                            // items therefore adds its date twice.
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
        cursor.close();
        return filterList;
    }

    /**
     * Loads day rows whose _id matches either LIKE pattern, plus the row whose _id equals excl
     * when excl is non-empty, then adds obj_store_static rows matching rel. A static row with the
     * same _id as a day row replaces it in the map. A null pattern is sent as the text "null" by
     * String.valueOf. Rows with invalid JSON are skipped after printing the trace.
     */
    public Map<String, JSONObject> queryDayObjects(String later, String rel, String excl, String locale) {

        String suffix = locale == null || locale.isEmpty() ? "" : "_" + locale;

        String q;

        q = "SELECT _id,data FROM obj_store_day" + suffix + " WHERE _id LIKE ? OR _id LIKE ?" + (TextUtils.isEmpty(excl) ? "" : " OR _id =?");
        String[] args = TextUtils.isEmpty(excl)
                ? new String[]{String.valueOf(later), String.valueOf(rel)}
                : new String[]{String.valueOf(later), String.valueOf(rel), excl};

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(q, args);
        Map<String, JSONObject> objList = new HashMap<>();
        while (cursor.moveToNext()) {
            try {
                String rowId = cursor.getString(0);
                JSONObject jObj = new JSONObject(cursor.getString(1));
                objList.put(rowId, jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        q = "SELECT _id,data FROM obj_store_static WHERE _id LIKE ?";


        Cursor cursor2 = db.rawQuery(q, new String[]{String.valueOf(rel)});

        while (cursor2.moveToNext()) {
            try {
                String rowId = cursor2.getString(0);
                JSONObject jObj = new JSONObject(cursor2.getString(1));
                objList.put(rowId, jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor2.close();

        return objList;
    }


    /**
     * Gathers the "m" ids of the day row with _id e_id and of the static row with _id rel, then
     * drops every id listed in excl. excl must not be null, because Arrays.asList rejects a null
     * array.
     */
    public List<String> getFilteredEventIds(String e_id, String rel, String[] excl, String locale) {
        List<String> ignoreList = Arrays.asList(excl);
        List<String> filterList = new ArrayList<>();

        JSONObject dObj = null;

        String q;
        String suffix = locale == null || locale.isEmpty() ? "" : "_" + locale;

        q = "SELECT _id,data FROM obj_store_day" + suffix + " WHERE _id=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(e_id)});

        while (cursor.moveToNext()) {
            try {
                dObj = new JSONObject(cursor.getString(1));
                // getJsonList yields an empty list when the row has no "m" array, so such rows add
                // nothing.
                filterList.addAll(getJsonList(dObj, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        q = "SELECT _id,data FROM obj_store_static WHERE _id=?";
        Cursor cursor2 = db.rawQuery(q, new String[]{String.valueOf(rel)});

        while (cursor2.moveToNext()) {
            try {
                dObj = new JSONObject(cursor2.getString(1));
                filterList.addAll(getJsonList(dObj, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When nothing was found, the same empty list is returned without filtering.
        if (filterList.size() > 0) {
            List<String> eList = new ArrayList<>();
            for (String event : filterList) {
                if (!ignoreList.contains(event))
                    eList.add(event);
            }

            cursor2.close();
            return eList;
        } else {
            cursor2.close();
            return filterList;
        }
    }

    public Map<String, JSONObject> getDayObjectsByRange(String locale, String[] later, String[] rel) {

        return queryDayObjectsRange(locale, later, rel, null);

    }

    /**
     * Works like queryDayObjects but takes two patterns for each table; both arrays need at least
     * two elements, and only the first two are read.
     */
    public Map<String, JSONObject> queryDayObjectsRange(String locale, String[] later, String[] rel, String excl) {

        String suffix = locale == null || locale.isEmpty() ? "" : "_" + locale;

        String q;

        q = "SELECT _id,data FROM obj_store_day" + suffix + " WHERE _id LIKE ? OR _id LIKE ?" + (TextUtils.isEmpty(excl) ? "" : " OR _id =?");
        String[] args = TextUtils.isEmpty(excl)
                ? new String[]{String.valueOf(later[0]), String.valueOf(later[1])}
                : new String[]{String.valueOf(later[0]), String.valueOf(later[1]), excl};

        SQLiteDatabase db = getReadableDatabase();
        Cursor c1 = db.rawQuery(q, args);
        Map<String, JSONObject> objList = new HashMap<>();
        while (c1.moveToNext()) {
            try {
                String rowId = c1.getString(0);
                JSONObject jObj = new JSONObject(c1.getString(1));
                objList.put(rowId, jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        c1.close();

        q = "SELECT _id,data FROM obj_store_static WHERE _id LIKE ? OR _id LIKE ?";

        Cursor c2 = db.rawQuery(q, new String[]{String.valueOf(rel[0]), String.valueOf(rel[1])});

        while (c2.moveToNext()) {
            try {
                String rowId = c2.getString(0);
                JSONObject jObj = new JSONObject(c2.getString(1));
                objList.put(rowId, jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        c2.close();

        return objList;
    }

    /**
     * Parses every obj_store_data row whose _id starts with D (LIKE ignores ASCII case) into
     * CellData with Gson and stores it by _id. Rows that parse to null are skipped, and later
     * calls overwrite entries with the same key.
     */
    public void loadCellData() {
        String q;
        q = "SELECT _id,data FROM obj_store_data WHERE _id LIKE 'D%'";
        Cursor cursor = getReadableDatabase().rawQuery(q, null);
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            String value = cursor.getString(1);
            CellData cellData = jsonMapper.fromJson(value, CellData.class);
            if (cellData != null)
                cellDataCache.put(key, cellData);
        }
        cursor.close();
    }

    /**
     * Upserts each tuple by _id inside one transaction: an existing row gets its yid and mid
     * updated, otherwise a new row is inserted. Any exception returns false, and the transaction
     * then ends without being marked successful, so none of the writes are kept.
     */
    public boolean saveTuples(List<HijriTuple> tuples) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (HijriTuple t : tuples) {
                Cursor c = db.rawQuery("SELECT * FROM mhdtx WHERE _id=" + t._id, null);
                String cmd = "";
                if (c.moveToNext()) {
                    cmd = "UPDATE mhdtx SET yid=" + t.yid + ",mid=" + t.mid + " WHERE _id=" + t._id;
                } else {
                    cmd = "INSERT INTO mhdtx (_id, yid,mid) VALUES(" + t._id + "," + t.yid + "," + t.mid + ")";
                }
                // rawQuery does not run the statement until the cursor is moved, so moveToFirst is
                // what actually performs the UPDATE or INSERT.
                Cursor c1 = db.rawQuery(cmd, null);
                c1.moveToFirst();
                c1.close();
                c.close();

            }
            db.setTransactionSuccessful();
            // The transaction is ended here on success, so the check in finally only ends it on
            // the failure path.
            db.endTransaction();
        } catch (Exception ex) {
            return false;
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
        return true;
    }

    /**
     * Same upsert as saveTuples, for the other HijriTuple class that exposes its fields through
     * getters.
     */
    public boolean saveLegacyTuples(List<com.talmelio.azr.model.HijriTuple> tuples) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (com.talmelio.azr.model.HijriTuple t : tuples) {
                Cursor c = db.rawQuery("SELECT * FROM mhdtx WHERE _id=" + t.get_id(), null);
                String cmd = "";
                if (c.moveToNext()) {
                    cmd = "UPDATE mhdtx SET yid=" + t.getYid() + ",mid=" + t.getMid() + " WHERE _id=" + t.get_id();
                } else {
                    cmd = "INSERT INTO mhdtx (_id, yid,mid) VALUES(" + t.get_id() + "," + t.getYid() + "," + t.getMid() + ")";
                }
                Cursor c1 = db.rawQuery(cmd, null);
                c1.moveToFirst();
                c1.close();
                c.close();

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            return false;
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
        return true;
    }

    /**
     * For each schema in upd, writes each of its tuples into the table named by tbl with INSERT OR
     * REPLACE, so an existing _id is overwritten. All writes share one transaction; an exception
     * ends it unsuccessful, which discards the whole batch, and is then rethrown to the caller.
     * Nothing here touches jsonCache, cellDataCache or cachedHolidays.
     */
    public boolean applySync(DBSync sync) {
        SQLiteDatabase db = null;
        try {
            String cmd = "";
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();

                for (int i = 0; i < sync.upd.size(); i++) {
                    DBSchema schema = sync.upd.get(i);
                    for (int e = 0; e < schema.tups.size(); e++) {
                        DBObject obj = schema.tups.get(e);
                        Log.d("SYNCLOG", schema.tups.get(e).data);
                        // Double quotes inside the table name are doubled so that the whole name
                        // stays one quoted identifier.
                        cmd = "INSERT OR REPLACE INTO \"" + schema.tbl.replace("\"", "\"\"") + "\" (_id, _v, data)   VALUES (?, ?, ?);";
                        db.execSQL(cmd, new Object[]{String.valueOf(obj._id), obj._v, obj.data});
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                if (db != null && db.inTransaction())
                    db.endTransaction();
            }
        } catch (Exception ex) {
            throw ex;
        }
        return true;
    }

    /**
     * Serializes the cached JSONObject back to text and maps it onto classT with Gson. Here locale
     * is the table suffix: loadHolidays passes "data", which selects obj_store_data.
     */
    public <T> T getObject(String id, String locale, Class<T> classT) {
        JSONObject object = getJsonObject(id, locale);
        if (object != null) {
            return jsonMapper.fromJson(object.toString(), classT);
        }
        return null;
    }

    public JSONObject getJsonObject(String id, String locale) {
        // The key is plain concatenation: id "D12" with locale "data" gives "D12data", and a null
        // locale gives "D12null". Lookups that find nothing are not cached, so they query the
        // database each time.
        String cacheKey = id + locale;
        JSONObject cached = jsonCache.get(cacheKey);
        if (cached != null) {
            // The cached instance itself is returned, so a caller that changes it changes what
            // later callers receive.
            return cached;
        }
        JSONObject object = loadObject(id, locale);
        if (object != null) {
            jsonCache.put(cacheKey, object);
        }
        return object;
    }

    public CellData getCellData(String key) {
        return cellDataCache.get(key);
    }

    /**
     * The cast is unchecked, so elements keep whatever type the JSONArray holds. A missing key, or
     * a value that is not an array, gives an empty list.
     */
    public <T> List<T> getJsonList(JSONObject jObj, String key) {
        List<T> indices = new ArrayList<>();
        try {
            JSONArray indexList = jObj.getJSONArray(key);
            for (int i = 0; i < indexList.length(); i++) {
                indices.add((T) indexList.get(i));
            }
        } catch (Exception ignored) {
        }
        return indices;
    }

    public List<DandaToken> getDandaTokens(int year, int month) {
        List<DandaToken> danda = new ArrayList<>();
        try {
            // Ids are matched by prefix: year, then the month padded to three digits. Year 12 with
            // month 5 matches ids starting with "12005".
            String active_tokens = year + String.format(Locale.ENGLISH, "%03d", month) + "%";
            String tokenQuery = "SELECT _id,data FROM obj_tx " + " WHERE _id LIKE " + "'" + active_tokens + "'";
            Cursor c = getReadableDatabase().rawQuery(tokenQuery, null);
            while (c.moveToNext()) {
                String ch = c.getString(1);
                DandaToken token = new DandaToken();
                char[] chars = ch.toCharArray();
                // values are stored as characters offset by 201 (index) and 200 (time parts)
                int seed = (int) chars[0];
                if (chars.length == 1) {
                    token.setAhoratro(true);
                    token.setIndex(seed - 201);
                } else {
                    seed = seed - 201;
                    token.setIndex(seed);
                    // Worked example: the characters 203, 205 and 210 give index 2 and (5 * 60 +
                    // 10) * 24 = 7440 seconds. A single character, such as 204, only sets the flag
                    // and index 3.
                    token.setSeconds((((int) chars[1] - 200) * 60 + ((int) chars[2] - 200)) * 24);
                }
                danda.add(token);
            }
            c.close();
        } catch (Exception ignored) {

        }

        return danda;
    }

    /**
     * Reads the obj_store_day rows whose ids are in chandra, then the static rows e_id and rel,
     * merging their "m" ids and removing those listed in excl. Both chandra and excl must be
     * non-null, and chandra must be non-empty. The event name, EclipseInfo and SangkrantiInfo come
     * from the last day row that supplies each one.
     */
    public EventListWrap getEventList(List<String> chandra, String e_id, String rel, String[] excl, String locale) {
        List<String> ignoreList = Arrays.asList(excl);
        List<String> filterList = new ArrayList<>();

        String eventName = null;
        JSONObject dObj = null;
        String q;
        String suffix = locale == null || locale.isEmpty() ? "" : "_" + locale;
        SQLiteDatabase db = getReadableDatabase();


        // Builds one placeholder per id; three ids give "(?,?,?)". With an empty list only "(" is
        // produced, and the query fails.
        StringBuilder sb = new StringBuilder("(");
        int i = 0;
        int len = chandra.size() - 1;
        String[] ids = new String[chandra.size()];
        for (String sc : chandra) {
            sb.append("?").append(i == len ? ")" : ",");
            ids[i] = String.valueOf(sc);
            ++i;
        }

        q = "SELECT _id,data FROM obj_store_day" + suffix + " WHERE _id in " + sb.toString();

        Cursor cursor = db.rawQuery(q, ids);
        EclipseInfo eclipseInfo = null;
        SangkrantiInfo sangkrantiInfo = null;

        while (cursor.moveToNext()) {
            try {
                String cObj = cursor.getString(1);
                String m_id = cursor.getString(0);
                dObj = new JSONObject(cObj);

                if (dObj.has("m"))
                    filterList.addAll(getJsonList(dObj, "m"));

                try {
                    eventName = dObj.getString("e");
                } catch (Exception ignored) {

                }

                // The id prefix picks the extra field that is read: "30" parses the "ecl" JSON
                // into EclipseInfo, while "33" reads "snk" and the two-character "t" time. A
                // failure there leaves the earlier value in place.
                if (m_id.startsWith("30")) {
                    try {
                        String mStr = dObj.getString("ecl");
                        eclipseInfo = jsonMapper.fromJson(mStr, EclipseInfo.class);
                    } catch (Exception ignored) {

                    }
                } else if (m_id.startsWith("33")) {
                    try {
                        int sangType = dObj.getInt("snk");
                        String time = dObj.getString("t");
                        int timeMin = 0;
                        char[] timeArr = time.toCharArray();
                        // Each character is offset by 200; "t" with the characters 201 and 230
                        // gives (1 * 60 + 30) * 24 = 2160.
                        timeMin = (((int) timeArr[0] - 200) * 60 + ((int) timeArr[1] - 200)) * 24;
                        sangkrantiInfo = new SangkrantiInfo(sangType, timeMin);
                    } catch (Exception ignored) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        q = "SELECT _id,data FROM obj_store_static WHERE _id=? OR _id=?";
        Cursor cursor2 = db.rawQuery(q, new String[]{String.valueOf(e_id), String.valueOf(rel)});

        while (cursor2.moveToNext()) {
            try {
                dObj = new JSONObject(cursor2.getString(1));
                filterList.addAll(getJsonList(dObj, "m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (filterList.size() > 0) {
            List<String> eList = new ArrayList<>();
            for (String event : filterList) {
                if (!ignoreList.contains(event))
                    eList.add(event);
            }

            cursor2.close();
            return new EventListWrap(eList, eventName, eclipseInfo, sangkrantiInfo);
        } else {
            cursor2.close();
            return new EventListWrap(filterList, eventName, eclipseInfo, sangkrantiInfo);
        }
    }

    /**
     * Returns the smallest _id, compared as text, among rows of obj_store_month<suffix> whose id
     * starts with "0", together with the number of such rows. With no matching rows the result
     * holds null and 0. The first column of SELECT * is taken as the id.
     */
    public CalMeta getMonthMeta(String locale) {


        String q;
        String suffix = locale == null || locale.isEmpty() ? "" : "_" + locale;
        SQLiteDatabase db = getReadableDatabase();

        q = "SELECT * FROM obj_store_month" + suffix + " WHERE _id LIKE '0%' ORDER BY _id ASC LIMIT 1";
        Cursor cursor = db.rawQuery(q, null);
        String minDoc = null;
        if (cursor.moveToFirst()) {
            minDoc = cursor.getString(0);
        }
        cursor.close();
        q = "SELECT COUNT(*) FROM obj_store_month" + suffix + " WHERE _id LIKE '0%'";
        Cursor cursor1 = db.rawQuery(q, null);
        int mCount = 0;
        if (cursor1.moveToFirst()) {
            mCount = cursor1.getInt(0);
        }
        cursor1.close();

        return new CalMeta(minDoc, mCount);
    }

    /**
     * Scans every mhdtx row with yid from rel up to curYear, inclusive, and keeps the values of
     * the last row the cursor returns. The -404 marker means no row was read, so null is returned;
     * a stored yid of -404 would also produce null.
     */
    public HijriTuple findTuple(int curYear, int rel) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT yid,mid FROM mhdtx WHERE yid <=" + curYear + " AND yid>=" + rel, null);
        HijriTuple tuple = new HijriTuple();
        tuple.yid = -404;
        while (cursor.moveToNext()) {
            tuple.yid = cursor.getInt(0);
            tuple.mid = cursor.getInt(1);
        }
        cursor.close();
        if (tuple.yid == -404)
            return null;
        else
            return tuple;

    }
}
