/*
 * Decodes day tokens stored as JSON records in HolidayDatabase. Each record has a start date under
 * "f" and an array "l" indexed by the day offset from that start, and the keys to try come from
 * DateStringUtils.getMatcherDates. getDandaTokens gathers every token for one day under a given
 * location and drops repeated indexes. getCurrentDandaToken reads the fixed "rshx" location and
 * returns the first token it decodes. Both skip records whose start day comes later in the month
 * than the date, and they print and pass over any record that fails to parse.
 */
package app.hijri2;

import com.talmelio.datecalculation.bean.DandaToken;

import app.calendar.store.HolidayDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import dates.DateStringUtils;

public class DandaLookup {
    private static final DandaLookup instance = new DandaLookup();

    private DandaLookup() {
    }

    // Each char stores a number offset by 200: index, then minutes and seconds
    private DandaToken parseDandaToken(String data) {
        DandaToken token = new DandaToken();
        char[] chars = data.toCharArray();

        int offset = (int) chars[0];

        // A one-char string carries only the index and is marked ahoratro; any longer string must
        // have at least three chars.
        if (chars.length == 1) {
            token.setAhoratro(true);
            token.setIndex(offset - 200);

        } else {
            token.setIndex(offset - 200);
            // Example: chars 205 and 230 give (5 * 60 + 30) * 24 = 7920.
            token.setSeconds((
                    (chars[1] - 200) * 60 + (
                            chars[2] - 200))
                    * 24);
        }

        return token;
    }

    private DandaToken parseDandaTokenShifted(String data) {
        DandaToken token = new DandaToken();
        char[] chars = data.toCharArray();
        int offset = (int) chars[0];

        // Subtracting 201 instead of 200 makes the index one lower than parseDandaToken gives for
        // the same string: char 203 yields 2 here and 3 there.
        offset -= 201;

        if (chars.length == 1) {
            token.setAhoratro(true);
            token.setIndex(offset);

        } else {
            token.setIndex(offset);
            token.setSeconds((((chars[1] - 200) * 60) + (chars[2] - 200)) * 24);
        }

        return token;
    }

    public static DandaLookup getInstance() {
        return instance;
    }

    public List<DandaToken> getDandaTokens(Calendar calendar, HolidayDatabase db, String loc) {
        List<DandaToken> list = new ArrayList<>();
        Set<String> dedupeSet = new HashSet<>();

        // A clone is passed so the helper cannot move the caller's calendar.
        List<String> matcherDates = DateStringUtils.getInstance().getMatcherDates((Calendar) calendar.clone());
        for (String year : matcherDates) {
            JSONObject json = db.getJsonObject(year, loc);
            if (json != null) {
                try {
                    String key = json.getString("f");
                    Calendar cc = DateStringUtils.getInstance().parseDate(key);
                    // Only the day-of-month fields are compared, so month and year play no part; a
                    // start day of 10 and a date day of 14 select entry 4 of "l".
                    int offset = calendar.get(Calendar.DAY_OF_MONTH) - cc.get(Calendar.DAY_OF_MONTH);

                    // Calendar.MONTH is zero-based. The prefix stays the same for the whole call,
                    // so the dedupe key in effect compares indexes only.
                    String prefix = "D" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH)
                            + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                    if (offset < 0) {
                        continue;
                    }
                    // An offset past the end of the array throws; the catch prints it, and the
                    // loop moves on to the next key.
                    JSONArray strings = json.getJSONArray("l").getJSONArray(offset);

                    for (int i = 0; i < strings.length(); ++i) {
                        DandaToken token = parseDandaTokenShifted(strings.getString(i));
                        String candidate = prefix + "-" +token.getIndex();

                        // The first token kept for an index wins; later tokens with that index
                        // from other keys are dropped.
                        if (!dedupeSet.contains(candidate)) {
                            list.add(token);
                            dedupeSet.add(candidate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public DandaToken getCurrentDandaToken(Calendar calendar, HolidayDatabase db) {
        List<String> matcherDates = DateStringUtils.getInstance().getMatcherDates((Calendar) calendar.clone());


        for (String year : matcherDates) {
            JSONObject json = db.getJsonObject(year, "rshx");
            if (json != null) {
                try {
                    String key = json.getString("f");
                    Calendar cc = DateStringUtils.getInstance().parseDate(key);
                    int offset = calendar.get(Calendar.DAY_OF_MONTH) - cc.get(Calendar.DAY_OF_MONTH);
                    if (offset < 0) {
                        continue;
                    }
                    // In this location "l" holds one string per day, not an array of strings.
                    String s = json.getJSONArray("l").getString(offset);
                    return parseDandaToken(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when no key yields a record or when every record fails to parse.
        return null;
    }
}
