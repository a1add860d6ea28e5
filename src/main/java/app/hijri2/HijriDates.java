/*
 * Converts Gregorian Calendar dates into Hijri day and month numbers using month-start tuples
 * stored in HolidayDatabase. A tuple's yid marks where a Hijri month begins, and its mid packs two
 * month numbers. getHijriDate and getMonthMap find the tuple for a date by calling findTuple with
 * that date's code and the code from 31 days earlier, and then count days from the tuple's start.
 * syncHijriData parses a pushed JSON payload into tuples and saves them only when its pushId
 * differs from the stored one.
 */
package app.hijri2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.talmelio.datecalculation.bean.HijriDate;
import com.talmelio.datecalculation.bean.HijriMap;
import com.talmelio.datecalculation.bean.HijriTuple;

import app.calendar.store.HolidayDatabase;
import app.core.FirebaseHelper;
import app.resources.IntRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;

import clock.CalendarClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HijriDates {
    private static final HijriDates instance = new HijriDates();

    private HijriDates() {
    }

    // A tuple's yid encodes year * 1000 + day of year of the Hijri month start
    private HijriDate toHijriDate(Context context, Calendar calendar, HijriTuple tuple) {
        if (tuple == null) {
            return null;
        }
        final int x = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        final int yid = tuple.yid;
        final int mid = tuple.mid;

        final int firstDayYear = yid / 1000;
        HijriDate hijriDate = null;

        if (firstDayYear == calendar.get(Calendar.YEAR)) {
            // Same year: day = 1 + (day of year - start day); a yid of 2024100 and a date on day
            // 105 give day 6.
            int day = 1 + calendar.get(Calendar.DAY_OF_YEAR) - yid % 1000;
            // mid packs two numbers: 1209 gives 12 from mid / 100 and 9 from mid % 100. The
            // constructor takes mid % 100 second and mid / 100 third.
            int month = mid / 100;
            int actualMonth = mid % 100;

            if (day < 1) {
                Log.e("HIJDT", "Err:" + yid);
            }

            // A day outside 1 to 30 is rejected with null; a day below 1 is also logged first.
            if (day > 30 || day < 1) {
                return null;
            } else {
                hijriDate = new HijriDate(day, actualMonth, month);
            }

        } else {
            // The month began in an earlier Gregorian year, so the days left in that year after
            // the start are added to this date's day of year. A yid of 2023360 in a 365-day year
            // and a date on day 3 give 1 + 5 + 3 = 9.
            int day = 1;

            Calendar lastYear = CalendarClock.getCalendar(context.getString(ResourceIds.common_gcal));
            lastYear.set(Calendar.YEAR, firstDayYear);
            final int beginDay = yid % 1000;
            // Placing lastYear in the start year lets getActualMaximum return 366 for a leap year
            // and 365 otherwise.
            lastYear.set(Calendar.DAY_OF_YEAR, beginDay);

            day += lastYear.getActualMaximum(Calendar.DAY_OF_YEAR) - beginDay + x % 1000;

            int month = mid / 100;
            int actualMonth = mid % 100;

            if (day < 1) {
                Log.e("HIJDT", "Err");
            }

            if (day > 30 || day < 1) {
                return null;
            } else {
                hijriDate = new HijriDate(day, actualMonth, month);
            }
        }
        return hijriDate;
    }

    public static HijriDates getInstance() {
        return instance;
    }

    /**
     * Maps each element of the "Data" array to a HijriTuple with Gson, keeping array order; a
     * missing "Data" member ends in an exception.
     */
    public List<HijriTuple> parseHijriTuples(JsonObject root) {
        Gson mapper = new Gson();
        JsonArray tuples = root.getAsJsonArray("Data");
        List<HijriTuple> hijriTuples = new ArrayList<>();

        for (int i = 0; i < tuples.size(); ++i) {
            HijriTuple tuple = mapper.fromJson(tuples.get(i), HijriTuple.class);
            hijriTuples.add(tuple);
        }

        return hijriTuples;
    }

    public HijriDate getHijriDate(Context context, Calendar calendar) {
        // Builds this date's code and the code 31 days earlier in the yid form and hands both to
        // findTuple; a null tuple makes toHijriDate return null.
        int x = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        Calendar lastMonth = (Calendar) calendar.clone();
        lastMonth.add(Calendar.DAY_OF_MONTH, -31);
        int y = lastMonth.get(Calendar.YEAR) * 1000 + lastMonth.get(Calendar.DAY_OF_YEAR);

        HolidayDatabase db = HolidayDatabase.getInstance(context);
        HijriTuple tuple = db.findTuple(x, y);

        return toHijriDate(context, calendar, tuple);
    }

    /**
     * Walks monthOffset days forward from calendar, giving each day its Hijri day number, and
     * gives a HijriDate to the first position and to each new month. Returns null when no tuple
     * covers the start date, when fewer than two tuples follow it, or when any day falls outside 1
     * to 30.
     */
    public HijriMap getMonthMap(Context context, Calendar calendar, int monthOffset) {
        final int x = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        Calendar lastMonth = (Calendar) calendar.clone();
        lastMonth.add(Calendar.DAY_OF_MONTH, -31);
        int y = lastMonth.get(Calendar.YEAR) * 1000 + lastMonth.get(Calendar.DAY_OF_YEAR);
        HolidayDatabase db = HolidayDatabase.getInstance(context);
        HijriTuple retVal = db.findTuple(x, y);
        if (retVal == null) {
            return null;
        }

        List<HijriTuple> tupleList = db.getTuplesAfter(retVal);
        if (tupleList.size() <= 1) {
            return null;
        }

        // Keying by yid lets the walk spot a month start from the day's own code.
        Map<Integer, HijriTuple> hijriTuples = new HashMap<>();

        for (HijriTuple tuple : tupleList) {
            hijriTuples.put(tuple.yid, tuple);
        }

        // lastMonth is reused as the walking cursor, now starting at calendar itself instead of 31
        // days back.
        lastMonth = (Calendar) calendar.clone();

        int yid = retVal.yid;
        int[] hijriDays = new int[monthOffset];
        SparseArray<HijriDate> monthNames = new SparseArray<>();

        for (int i = 0; i < monthOffset; i++) {
            int dayCode = lastMonth.get(Calendar.YEAR) * 1000 + lastMonth.get(Calendar.DAY_OF_YEAR);

            // On a day whose code equals a stored yid, the walk switches to that tuple, so the
            // count restarts at 1.
            if(hijriTuples.containsKey(dayCode)) {
                yid = hijriTuples.get(dayCode).yid;
                retVal = hijriTuples.get(dayCode);
            }

            int day = 1;
            final int tupleYear = yid / 1000;

            // The same arithmetic as in toHijriDate, with a same-year branch and a cross-year
            // branch.
            if (tupleYear == lastMonth.get(Calendar.YEAR)) {
                day += lastMonth.get(Calendar.DAY_OF_YEAR) - yid % 1000;

            } else {
                int x1 = lastMonth.get(Calendar.YEAR) * 1000 + lastMonth.get(Calendar.DAY_OF_YEAR);
                Calendar lastYear = CalendarClock.getCalendar(context.getString(ResourceIds.common_gcal));
                lastYear.set(Calendar.YEAR, tupleYear);
                int beginDay = yid % 1000;
                lastYear.set(Calendar.DAY_OF_YEAR, beginDay);
                day += lastYear.getActualMaximum(Calendar.DAY_OF_YEAR) - beginDay + x1 % 1000;
            }

            // One out-of-range day discards the whole map.
            if (day > 30 || day < 1) {
                return null;
            }

            hijriDays[i] = day;

            // Position 0 gets the date's month even when it falls mid-month, and each later day
            // numbered 1 marks the start of a new month.
            if (i == 0 || day == 1) {
                HijriDate hijriDate = toHijriDate(context, (Calendar) lastMonth.clone(), retVal);
                hijriDate.getDate();
                monthNames.put(i, hijriDate);
            }

            // Adding to DAY_OF_MONTH rolls over month and year ends, so the day codes stay
            // continuous.
            lastMonth.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Entry i of the day array and key i of the name map both refer to the date i days after
        // calendar.
        HijriMap hijriMap = new HijriMap();
        hijriMap.setMonthMap(hijriDays);
        hijriMap.setMonthNameMap(monthNames);

        return hijriMap;
    }

    public boolean syncHijriData(Context context, String jsonHijri) {
        // A null or empty payload changes nothing and still returns true.
        if (!TextUtils.isEmpty(jsonHijri)) {
            JsonParser parser = new JsonParser();
            // Malformed JSON or a missing pushId throws out of this method, because nothing here
            // catches it.
            JsonObject rootObject = parser.parse(jsonHijri).getAsJsonObject();
            int pushId = rootObject.get("pushId").getAsInt();
            // Only a pushId that differs from the stored one, or from the resource default when
            // none is stored, leads to a save.
            if (pushId != SettingsPrefs.INSTANCE.getIntPrefOrDefault(
                    context,
                    context.getString(ResourceIds.common_pushid),
                    context.getResources().getInteger(IntRes.default_pushid))) {
                JsonObject dataObj = rootObject.getAsJsonObject("data");
                List<HijriTuple> tuples = parseHijriTuples(dataObj);
                HolidayDatabase db = HolidayDatabase.getInstance(context);

                boolean status = db.saveTuples(tuples);
                // On failure the stored pushId stays as it was, so the same payload is tried again
                // on the next call.
                if (!status) {
                    FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HIJ_ERR", null);
                    return status;
                }

                // The pushId is stored only after a successful save, so a repeat of this payload
                // is reported as present and skipped.
                SettingsPrefs.INSTANCE.saveInt(
                        context,
                        context.getString(ResourceIds.common_pushid),
                        pushId);
                FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HIJ_COMPLETE", null);
            } else {
                FirebaseHelper.INSTANCE.logEvent(context, "SYNC_HIJ_PRESENT", null);
            }
        }

        return true;
    }
}
