/*
 * Stand-in for the Samsung Health SDK's connection to the platform. The platform counts as
 * installed when its database exists: context.getDatabasePath(a() + ".db"), one table per data
 * type named by the type, plus a "device" table. Connecting reports a() on the main looper, or
 * a(a_2) with code 2 (not installed, resolvable) when the database is missing.
 */
package com.d.a.a.a;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class f {
    final Context context;
    private final a_2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SQLiteDatabase database;

    public f(Context context, a_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The platform's package name. */
    public static String a() {
        return "com.sec.android.app.shealth";
    }

    /** Connects to the platform. */
    public void e() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                File path = context.getDatabasePath(a() + ".db");
                if (!path.exists()) {
                    listener.a(new com.d.a.a.a.a_2(2, true));
                    return;
                }
                if (database == null) {
                    database = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    database.execSQL("CREATE TABLE IF NOT EXISTS permission_grant (type TEXT PRIMARY KEY)");
                }
                listener.a();
            }
        });
    }

    /** Disconnects from the platform; the database stays open for cursors already handed out. */
    public void f() {
        // The listener's b() is never called by this stub, here or elsewhere, while the SDK
        // reports a dropped connection through it.
        database = null;
    }

    /** Whether the platform holds the type, as a table of that name. */
    boolean holds(String type) {
        try (Cursor table = database().rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{type})) {
            return table.moveToFirst();
        }
    }

    SQLiteDatabase database() {
        if (database == null) {
            throw new IllegalStateException("not connected to the platform");
        }
        return database;
    }

    /** Hears how connecting goes. */
    public interface a_2 {
        void a();

        void a(com.d.a.a.a.a_2 error);

        void b();
    }
}
