/*
 * Checks, on the HolidayDatabase from getInstance, which rows loadCellData caches, what the month
 * metadata reports, and that applySync writes a sync whole or not at all.
 */
package app.calendar.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v2.help.database.model.DBSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database rules the start rests on, on the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class HolidayDatabaseTest {
    private HolidayDatabase db;

    @Before
    public void open() {
        db = HolidayDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadCellDataCachesTheDataRowsOnly() {
        db.loadCellData();
        assertEquals("Victory Day", db.getCellData("D004").getT());
        assertEquals(1, db.getCellData("D007").getMn());
        // A key in the month-key style gets null from the cell cache, because only data rows are
        // cached.
        assertNull(db.getCellData("0202400"));
    }

    @Test
    public void monthMetaGivesTheFirstMonthKeyAndTheMonthCount() {
        CalMeta meta = db.getMonthMeta(null);
        assertEquals("0197500", meta.getFirstKey());
        assertEquals(1200, meta.getCount());
    }

    @Test
    public void applySyncWritesEveryRowOrNone() {
        // The tuple's data is a JSON string nested inside the JSON, hence the extra escaping;
        // getJsonObject parses it back, so t reads as Book Fair.
        DBSync ok = new Gson().fromJson("{\"upd\":[{\"tbl\":\"obj_store_data\",\"tups\":[{\"_id\":\"D900\",\"_v\":2,"
                + "\"data\":\"{\\\"t\\\":\\\"Book Fair\\\",\\\"ct\\\":0}\"}]}]}", DBSync.class);
        assertTrue(db.applySync(ok));
        assertEquals("Book Fair", db.getJsonObject("D900", "data").optString("t"));

        // The first table is valid and the second does not exist, so D901 being absent afterwards
        // shows the first write was undone along with the failure.
        DBSync broken = new Gson().fromJson("{\"upd\":[{\"tbl\":\"obj_store_data\",\"tups\":[{\"_id\":\"D901\",\"_v\":1,"
                + "\"data\":\"{}\"}]},{\"tbl\":\"no_such_table\",\"tups\":[{\"_id\":\"x\",\"_v\":1,\"data\":\"{}\"}]}]}",
                DBSync.class);
        // A missing table must surface as a RuntimeException, not as a false return.
        try {
            db.applySync(broken);
            fail("a sync into a missing table must fail");
        } catch (RuntimeException expected) {
        }
        assertNull(db.getJsonObject("D901", "data"));
    }
}
