/*
 * Checks requested data types against a fixed allowed set and a map of granted results, then runs
 * a six-month history fetch on the supplied executor and broadcasts per-type counts. An unlisted
 * type broadcasts INVALID_DATA_TYPE, and a type whose result is false broadcasts
 * INVALID_PERMISSION, checked in that order. Only a request passing both checks reaches
 * RecordFetcher.
 */
package com.belnovel.mobile.shealth;

import android.os.Handler;
import android.os.Looper;

import com.belnovel.mobile.model.Measurement;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

class PermissionGate {
    /**
     * Only the step daily trend and exercise types pass; other categories' types, such as weight,
     * are turned away.
     */
    private static Set<String> ALLOWED_TYPES;

    static {
        ALLOWED_TYPES = new HashSet<>();
        ALLOWED_TYPES.add("com.samsung.shealth.step_daily_trend");
        ALLOWED_TYPES.add("com.samsung.health.exercise");
    }

    private com.d.a.a.a.f store;
    private Executor executor;

    PermissionGate(com.d.a.a.a.f store, Executor executor) {
        this.store = store;
        this.executor = executor;
    }

    /**
     * An empty collection passes, since containsAll of nothing is true.
     */
    boolean allAllowed(Collection<String> types) {
        return ALLOWED_TYPES.containsAll(types);
    }

    void checkAndFetch(final Set<String> dataTypes, Map<com.d.a.a.a.i.a_2, Boolean> result) {
        if (allAllowed(dataTypes)) {
            boolean allAllowed = true;
            for (String type : dataTypes) {
                // Reads the flag stored under a newly built a_2 for the type and c_2.READ. Every
                // type must map to true for the fetch to run.
                if (!result.get(new com.d.a.a.a.i.a_2(type, com.d.a.a.a.i.c_2.READ))) {
                    allAllowed = false;
                }
            }
            if (allAllowed) {
                // The fetch runs on the executor rather than the caller's thread, and the d_2
                // built inside is given a Handler on the main looper. An empty type set still gets
                // here and broadcasts counts from no records.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        com.d.a.a.a.d_2 resolver = new com.d.a.a.a.d_2(
                                PermissionGate.this.store,
                                new Handler(Looper.getMainLooper()));
                        RecordFetcher fetcher = new RecordFetcher(resolver, new com.d.a.a.a.h(
                                PermissionGate.this.store));
                        RecordFetcher.RecordCallback callback = new RecordFetcher.RecordCallback() {
                            @Override
                            public void onRecords(Collection<Measurement> measurements) {
                                SHealthBroadcaster.broadcastHistoricalFetch(Measurement.countByDataType(
                                        measurements));
                            }
                        };
                        fetcher.fetch(dataTypes, monthsAgoFilter(6), callback);
                    }
                });
            } else {
                SHealthBroadcaster.broadcastError(SHealthError.INVALID_PERMISSION);
            }
        } else {
            SHealthBroadcaster.broadcastError(SHealthError.INVALID_DATA_TYPE);
        }
    }

    private com.d.a.a.a.d_2.c_2 monthsAgoFilter(int months) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A lenient Calendar normalises out-of-range months: from March, MONTH 2 minus 6 is -4,
        // which becomes September of the prior year. From 31 August, the day rolls past February
        // into early March.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - months);
        long epoch = cal.getTimeInMillis();
        return com.d.a.a.a.d_2.c_2.a("create_time", epoch);
    }
}
