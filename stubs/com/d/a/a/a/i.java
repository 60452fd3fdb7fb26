/*
 * Stand-in for the Samsung Health SDK's permission manager. A request is answered as a user who
 * grants every type the platform holds (a table of that name) and refuses the rest; grants are kept
 * in the platform's "permission_grant" table.
 */
package com.d.a.a.a;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class i {
    private final f client;

    public i(f client) {
        this.client = client;
    }

    /** The current grant of each key. */
    public Map<a_2, Boolean> a(Set<a_2> keys) {
        Map<a_2, Boolean> grants = new HashMap<>();
        for (a_2 key : keys) {
            try (Cursor grant = client.database().rawQuery("SELECT 1 FROM permission_grant WHERE type = ?", new String[]{key.a()})) {
                grants.put(key, grant.moveToFirst());
            }
        }
        return grants;
    }

    /** Asks the user for the keys; the answer comes as the grant of each key. */
    public j<b_2> a(Set<a_2> keys, Activity activity) {
        for (a_2 key : keys) {
            if (client.holds(key.a())) {
                client.database().execSQL("INSERT OR IGNORE INTO permission_grant (type) VALUES (?)", new Object[]{key.a()});
            }
        }
        return new j<>(new b_2(a(keys)), new Handler(Looper.getMainLooper()));
    }

    /** A permission key: a data type and the kind of access. */
    public static class a_2 {
        private final String type;
        private final c_2 kind;

        public a_2(String type, c_2 kind) {
            this.type = type;
            this.kind = kind;
        }

        public String a() {
            return type;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a_2 && ((a_2) other).type.equals(type) && ((a_2) other).kind == kind;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + kind.hashCode();
        }
    }

    /** The answer to a permission request. */
    public static class b_2 {
        private final Map<a_2, Boolean> grants;

        b_2(Map<a_2, Boolean> grants) {
            this.grants = grants;
        }

        public Map<a_2, Boolean> a() {
            return grants;
        }
    }

    /**
     * Only READ here, while the SDK's permission type also has WRITE.
     */
    public enum c_2 {
        READ
    }
}
