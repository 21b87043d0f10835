/*
 * Keeps the block list in an SQLite file. The copy shipped in the assets seeds the app's database
 * path once, and the file is then opened read-write for queries and inserts. Callers must run
 * copyDatabaseIfMissing, then openDatabase, before getBlockList or insertBlockedNumber, because
 * the database field stays null until openDatabase runs.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The block list. It ships as an SQLite file in the assets, which is copied to the app's database
 * path on first use; table "blocklist" holds an id and the number.
 */
public class BlockListDatabase {
    static final String DB_NAME = "blocklist.db";

    Context context;
    SQLiteDatabase database;

    public BlockListDatabase(Context context) {
        this.context = context;
    }

    // Copy the Shipped Database, unless a Copy is already there.
    public void copyDatabaseIfMissing() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        // An existing file is never overwritten, so numbers inserted earlier survive later calls
        // and the asset only seeds the first copy.
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the asset, which ends the loop, and each pass writes
            // only the bytes actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public void openDatabase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Every Row, the Number in Column 1.
    public Cursor getBlockList() {
        // All columns, ordered by ascending _id.
        return database.query("blocklist", null, null, null, null, null, "_id");
    }

    public void insertBlockedNumber(String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        database.insert("blocklist", null, values);
    }
}
