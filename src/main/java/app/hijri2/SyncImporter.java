/*
 * Applies a zipped sync payload to HolidayDatabase. The bytes are written to a temp file in the
 * app cache directory and unzipped there, then data.json is read into a DBSync with Gson and
 * passed to applySync. The result is applySync's return value, or false when any step throws.
 */
package app.hijri2;

import android.content.Context;

import app.calendar.store.HolidayDatabase;
import app.core.FirebaseHelper;

import com.talmelio.v2.help.database.model.DBSync;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import com.google.gson.Gson;
import zip.ZipUtils;

public class SyncImporter {
    private static final SyncImporter instance = new SyncImporter();

    private SyncImporter() {
    }

    public static SyncImporter getInstance() {
        return instance;
    }

    public boolean importSyncData(Context context, byte[] data) {

        try {
            Gson mapper = new Gson();
            HolidayDatabase db = HolidayDatabase.getInstance(context);
            InputStream inputStream = new ByteArrayInputStream(data);
            File cacheDir = context.getCacheDir();
            // The archive goes into the cache directory so that unzip writes its entries beside
            // it.
            File tempFile = File.createTempFile("sync", ".zip", cacheDir);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
            // The stream is closed before unzipping so that every byte is on disk.
            bos.close();
            inputStream.close();
            ZipUtils.getInstance().unzip(cacheDir.getPath(), tempFile);
            DBSync dbSync = mapper.fromJson(ZipUtils.getInstance().
            readFile(cacheDir.getPath() + File.separator + "data.json"), DBSync.class);
            boolean result = false;
            // Without a database, result stays false.
            if (db != null) {
                result = db.applySync(dbSync);
            }
            // These deletions run only when every step above succeeds; an exception jumps past
            // them.
            tempFile.delete();
            new File(cacheDir.getPath() + File.separator + "data.json").delete();

            return result;
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logEvent(context, "SYNC_ERR", null);
            FirebaseHelper.INSTANCE.logException(e);
            return false;
        }

    }
}
