/*
 * Builds a zip in memory that holds one JSON update and passes it to SyncImporter. It then reads
 * the row back through HolidayDatabase, so the whole import path is checked. The importer must
 * also refuse bytes that are not a zip at all.
 */
package app.hijri2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.calendar.store.HolidayDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SyncImporterTest {

    /**
     * The JSON becomes the single entry data.json. Closing the stream in try-with-resources
     * finishes the archive, so toByteArray has to come after the block or it would return
     * incomplete bytes.
     */
    private static byte[] zip(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void aSyncZipIsAppliedToTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The data value is itself a JSON string, escaped once for Java and once inside the outer
        // JSON, so row D950 stores an object whose t field is read back below.
        String json = "{\"upd\":[{\"tbl\":\"obj_store_data\",\"tups\":[{\"_id\":\"D950\",\"_v\":3,"
                + "\"data\":\"{\\\"t\\\":\\\"Rabindra Jayanti\\\",\\\"ct\\\":0}\"}]}]}";
        assertTrue(SyncImporter.getInstance().importSyncData(context, zip(json)));
        assertEquals("Rabindra Jayanti", HolidayDatabase.getInstance(context).getJsonObject("D950", "data").getString("t"));
        assertFalse(SyncImporter.getInstance().importSyncData(context, "not a zip".getBytes(StandardCharsets.UTF_8)));
    }
}
