/*
 * Builds, for tests, the database and change notices that the health code reads. install creates a
 * database file named from f.a() with a device table that holds this phone. row adds rows of any
 * type and grows the table's columns as needed. announce notifies a content URI under the same
 * f.a() prefix.
 */
package com.belnovel.mobile.shealth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Plays the Samsung Health platform for tests: writes rows into the stand-in's database and
 * announces changes as the platform does.
 */
public class Platform {
    public static final String PHONE = "phone-uuid";

    public static SQLiteDatabase install(Context context) {
        String path = context.getDatabasePath(com.d.a.a.a.f.a() + ".db").getPath();
        // Creates the databases directory first, so the file can be opened there.
        new java.io.File(path).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE device (deviceuuid TEXT, name TEXT, manufacturer TEXT, local INTEGER)");
        // This phone is the device row with local set to 1 and uuid PHONE.
        row(db, "device", "deviceuuid", PHONE, "name", "Phone", "manufacturer", "Phone maker", "local", 1);
        return db;
    }

    /** Inserts a row, adding any column that the type's table lacks. */
    public static void row(SQLiteDatabase db, String type, Object... pairs) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + type + "\" (datauuid TEXT)");
        ContentValues values = new ContentValues();
        // pairs alternate column name and value, so their count must be even.
        for (int k = 0; k < pairs.length; k += 2) {
            String column = (String) pairs[k];
            try (Cursor known = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?", new String[]{type, column})) {
                if (!known.moveToFirst()) {
                    // A column added without a type accepts any value under SQLite's typing.
                    db.execSQL("ALTER TABLE \"" + type + "\" ADD COLUMN \"" + column + "\"");
                }
            }
            Object value = pairs[k + 1];
            if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else {
                // Any other Number, such as an Integer, is stored as a long; a value that is
                // neither a String nor a Number throws ClassCastException.
                values.put(column, ((Number) value).longValue());
            }
        }
        db.insert("\"" + type + "\"", null, values);
    }

    public static void announce(Context context, String type) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + com.d.a.a.a.f.a() + "/" + type), null);
    }
}
