/*
 * Stand-in for the Samsung Health SDK's data resolver. A read request runs a real query on the
 * type's table of the platform database, with the filter's values as parameters; a type that the
 * platform has no table for reads as no rows.
 */
package com.d.a.a.a;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final f client;
    private final Handler handler;

    public d_2(f client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public j<e> a(d_3 request) {
        Cursor cursor;
        if (!client.holds(request.type)) {
            cursor = new MatrixCursor(new String[0]);
        } else {
            String sql = "SELECT * FROM \"" + request.type + "\"";
            String[] args = new String[0];
            if (request.filter != null) {
                sql += " WHERE " + request.filter.where;
                args = request.filter.args.toArray(args);
            }
            // The query runs here, at the call, so the rows are fixed before the result is asked
            // for; the SDK's read runs asynchronously and fills its result holder later.
            cursor = client.database().rawQuery(sql, args);
        }
        return new j<>(new e(cursor, request.type), handler);
    }

    /** A filter on a type's rows. */
    public static class c_2 {
        final String where;
        final List<String> args = new ArrayList<>();

        private c_2(String where) {
            this.where = where;
        }

        /** Rows whose column equals the value. */
        public static c_2 a(String column, Object value) {
            c_2 filter = new c_2("\"" + column + "\" = " + (value instanceof Number ? "CAST(? AS NUMERIC)" : "?"));
            filter.args.add(String.valueOf(value));
            return filter;
        }

        /** Rows whose column holds a time at or after the given one. */
        public static c_2 a(String column, Long time) {
            c_2 filter = new c_2("\"" + column + "\" >= CAST(? AS INTEGER)");
            filter.args.add(String.valueOf(time));
            return filter;
        }

        /** Rows that match both filters. */
        public static c_2 a(c_2 first, c_2 second) {
            c_2 filter = new c_2("(" + first.where + ") AND (" + second.where + ")");
            filter.args.addAll(first.args);
            filter.args.addAll(second.args);
            return filter;
        }
    }

    /** A read request: a type and an optional filter. */
    public static class d_3 {
        final String type;
        final c_2 filter;

        private d_3(String type, c_2 filter) {
            this.type = type;
            this.filter = filter;
        }

        public static class a_2 {
            private String type;
            private c_2 filter;

            public a_2() {
            }

            public a_2 a(String type) {
                this.type = type;
                return this;
            }

            public a_2 a(c_2 filter) {
                this.filter = filter;
                return this;
            }

            public d_3 a() {
                return new d_3(type, filter);
            }
        }
    }

    /** The result of a read: a cursor over the matching rows, and the type read. */
    public static class e {
        private final Cursor cursor;
        private final String type;

        e(Cursor cursor, String type) {
            this.cursor = cursor;
            this.type = type;
        }

        public Cursor a() {
            return cursor;
        }

        public String b() {
            return type;
        }
    }
}
