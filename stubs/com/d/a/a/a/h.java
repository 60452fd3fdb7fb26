/*
 * Stand-in for the Samsung Health SDK's device manager, over the platform's "device" table
 * (deviceuuid, name, manufacturer, local); this phone is the row whose local is 1.
 */
package com.d.a.a.a;

import android.database.Cursor;

public class h {
    private final f client;

    public h(f client) {
        this.client = client;
    }

    /** This phone. */
    public g a() {
        return find("local = 1", new String[0]);
    }

    /** The device with the uuid, or null. */
    public g a(String uuid) {
        return find("deviceuuid = ?", new String[]{uuid});
    }

    private g find(String where, String[] args) {
        try (Cursor cursor = client.database().rawQuery(
                "SELECT name, manufacturer, deviceuuid FROM device WHERE " + where, args)) {
            return cursor.moveToFirst() ? new g(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }
}
