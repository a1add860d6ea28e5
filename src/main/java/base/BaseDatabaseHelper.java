/*
 * Lets the app open a prebuilt SQLite database that ships as an asset. setupDatabase has to run
 * before the first getReadableDatabase or getWritableDatabase call. Otherwise SQLiteOpenHelper
 * creates an empty file first, and setupDatabase then sees it and skips the copy. The empty
 * onCreate and onUpgrade leave the copied schema as it is.
 */
package base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SQLiteOpenHelper over the database shipped in the assets under fileName. setupDatabase copies
 * it to the database path when none is installed yet.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final String fileName;

    public BaseDatabaseHelper(Context context, String name, String fileName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
        this.fileName = fileName;
    }

    protected void setupDatabase() {
        File dbFile = context.getDatabasePath(name);
        // An existing file is never replaced, so a newer asset reaches only fresh installs.
        if (dbFile.exists()) {
            return;
        }
        // The databases directory may not exist before any database has been opened, so it is
        // created before the copy.
        dbFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A partial copy is deleted so the next call retries rather than finding a broken
            // file.
            dbFile.delete();
            throw new IllegalStateException("Cannot install database " + fileName, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
