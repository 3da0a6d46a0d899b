/*
 * Persists per-package AppSettings in the SuperRing table of SuperRing.db. Every public operation
 * calls open(), which builds a new helper and writable database, then does one insert, query or
 * update, then calls close(). No connection stays open between calls, and database must not be
 * used outside that window. Rows hold the package name, the ignored flag as 0 or 1, and the color
 * converted through ColorPalette in both directions.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device.ColorPalette;
import app.settings.model.AppSettings;
import app.util.Logger;

import app.util2.BroadcastUtil;

import java.util.HashMap;

public class RingDatabase {

    public DatabaseHelper dbHelper;

    public Context context;

    public SQLiteDatabase database;

    public RingDatabase(Context ctx) {
        context = ctx;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. It fails for a pkgName
     * already present, because that column is UNIQUE.
     */
    public long insert(AppSettings config) {
        Logger.logDebug("addData");
        open();
        ContentValues contentValue = new ContentValues();
        contentValue.put("pkgName", config.pkgName);
        // The boolean is stored as 1 or 0, which the readers turn back with ignored == 1.
        contentValue.put("notificationIgnored", config.notificationIgnored);
        contentValue.put("color", ColorPalette.toValue(config.notificationColor));
        long id = database.insert("SuperRing", null, contentValue);
        close();
        return id;
    }

    /**
     * Close failures are logged and swallowed; returns this so calls can chain.
     */
    public RingDatabase close() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            BroadcastUtil.logError("close database error: ", e);
        }
        return this;
    }

    /**
     * Returns null when no row has this pkgName or when the query throws. At most one row can
     * match, since pkgName is UNIQUE.
     */
    public AppSettings queryByPackage(String pkgName) {
        Logger.logDebug("exists");
        open();
        AppSettings exist = null;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM SuperRing WHERE pkgName = ?", new String[]{pkgName});
            cursor.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so this check
            // skips building a settings object.
            if (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String pkg = cursor.getString(cursor.getColumnIndex("pkgName"));
                int ignored = cursor.getInt(cursor.getColumnIndex("notificationIgnored"));
                boolean ignore = ignored == 1;
                int color = cursor.getInt(cursor.getColumnIndex("color"));
                exist = new AppSettings();
                exist.id = id;
                exist.pkgName = pkg;
                exist.notificationIgnored = ignore;
                exist.notificationColor = ColorPalette.fromValue(color);
            }
            cursor.close();
        } catch (Exception e) {
            BroadcastUtil.logError("exists error: ", e);
        }
        close();
        return exist;
    }

    /**
     * Returns a map keyed by pkgName. It is empty for an empty table or when the query fails at
     * once, and holds whatever rows were read before an exception.
     */
    public HashMap<String, AppSettings> getAll() {
        Logger.logDebug("getData");
        open();
        HashMap exists = new HashMap();
        try {
            Cursor cursor = database.query("SuperRing", RingTableSchema.columns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String pkg = cursor.getString(cursor.getColumnIndex("pkgName"));
                int ignored = cursor.getInt(cursor.getColumnIndex("notificationIgnored"));
                boolean ignore = ignored == 1;
                int color = cursor.getInt(cursor.getColumnIndex("color"));
                AppSettings exist = new AppSettings();
                exist.id = id;
                exist.pkgName = pkg;
                exist.notificationIgnored = ignore;
                exist.notificationColor = ColorPalette.fromValue(color);
                exists.put(pkg, exist);
                cursor.moveToNext();
            }
            cursor.close();
            Logger.logDebug("getData -> list -> size: " + exists.size());
        } catch (Exception e) {
            BroadcastUtil.logError("getData error: ", e);
        }
        close();
        return exists;
    }

    /**
     * Each call replaces dbHelper and database with new instances; errors are logged rather than
     * thrown.
     */
    public RingDatabase open() {
        try {
            dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            BroadcastUtil.logError("open database error: ", e);
        }
        return this;
    }

    public void update(long id, AppSettings exist) {
        Logger.logDebug(BroadcastUtil.newStringBuilder("updateData -> AppSettings: ").append(exist.toString()).toString());
        open();
        ContentValues updateValues = new ContentValues();
        updateValues.put("pkgName", exist.pkgName);
        updateValues.put("notificationIgnored", exist.notificationIgnored);
        updateValues.put("color", ColorPalette.toValue(exist.notificationColor));
        // The id is a long, so the concatenated clause is digits only; an id with no row updates
        // nothing.
        database.update("SuperRing", updateValues, "_id = " + id, null);
        close();
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "SuperRing.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(RingTableSchema.createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and every stored row, then recreates it empty.
            db.execSQL("DROP TABLE SuperRing");
            db.execSQL(RingTableSchema.createTableSql);
        }
    }
}
