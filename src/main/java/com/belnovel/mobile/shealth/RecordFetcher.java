/*
 * Queries each requested data type through the resolver, parses the results into new and updated
 * records, resolves each record's pending summaries, broadcasts the records and hands a merged
 * collection to a callback. fetch builds one request per type, and fetchInto walks them in turn.
 * The resolver and device manager given to the constructor are shared by every query.
 */
package com.belnovel.mobile.shealth;

import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RecordFetcher {
    private Logger logger = new Logger(true);

    private com.d.a.a.a.d_2 resolver;
    private com.d.a.a.a.h deviceManager;

    RecordFetcher(com.d.a.a.a.d_2 resolver, com.d.a.a.a.h deviceManager) {
        this.resolver = resolver;
        this.deviceManager = deviceManager;
    }

    /**
     * Increments the per-data-type tally in place: the first record of a type stores 1, the second
     * stores 2.
     */
    private static void countRecordType(HashMap<Measurement.DataType,Integer> types, Measurement measurement) {
        Integer count = types.get(measurement.getDataType());
        if (count == null) {
            count = 0;
        }
        types.put(measurement.getDataType(), ++count);
    }

    /**
     * Requests are keyed by the type name, which fetchInto also passes to the parser.
     */
    public void fetch(Set<String> dataTypes, com.d.a.a.a.d_2.c_2 filter, RecordCallback callback) {
        Map<String,com.d.a.a.a.d_2.d_3> requests = new HashMap<>();
        for (String type : dataTypes) {
            requests.put(type, buildRequest(type, filter));
        }
        fetchInto(requests, callback);
    }

    private void fetchInto(Map<String,com.d.a.a.a.d_2.d_3> dataTypes, RecordCallback callback) {
        SHealthRecordParser.RecordResult data;
        HashMap<Measurement.DataType,Integer> updated = new HashMap<>();
        // Keyed by activity id, so a record seen twice, even once as new and once as updated,
        // appears once in the callback, with the later put winning.
        HashMap<String,Measurement> results = new HashMap<>();

        for (String key : dataTypes.keySet()) {
            com.d.a.a.a.d_2.d_3 request = dataTypes.get(key);
            // A failure for one type is logged and the loop moves on to the next. The callback
            // still runs with whatever was gathered.
            try {
                data = SHealthParsers.parseRecord(resolver.a(request).a(), key, deviceManager);
                for (SHealthRecordParser.RecordEntry entry : data.newRecords) {
                    com.d.a.a.a.d_2.e row;
                    // Keeps querying while the entry reports a summary. The loop ends only when
                    // applySummaries, using the parser picked by the row's b() value, leaves
                    // getSummary returning null.
                    while (entry.getSummary() != null) {
                        row = resolver.a(entry.getSummary()).a();
                        SHealthParsers.PARSERS.get(row.b())
                                .applySummaries(row, entry);
                    }
                }

                // Apply summaries for updated records.
                for (SHealthRecordParser.RecordEntry entry : data.updatedRecords) {
                    com.d.a.a.a.d_2.e row;
                    while (entry.getSummary() != null) {
                        row = resolver.a(entry.getSummary()).a();
                        SHealthParsers.PARSERS.get(row.b())
                                .applySummaries(row, entry);
                    }
                }

                // New records are broadcast before updated ones, each as one array, and nothing is
                // broadcast for an empty list.
                if (!data.newRecords.isEmpty()) {
                    Measurement[] recordArray = new Measurement[data.newRecords.size()];
                    Measurement record;
                    for (int i = 0; i < data.newRecords.size(); i++) {
                        record = data.newRecords.get(i).record;
                        recordArray[i] = record;
                        countRecordType(updated, record);
                        results.put(record.getActivityId(), record);
                    }
                    SHealthBroadcaster.broadcastRecordsCaptured(recordArray);
                }
                // Submit Updated Records
                if (!data.updatedRecords.isEmpty()) {
                    Measurement[] recordArray = new Measurement[data.updatedRecords.size()];
                    Measurement record;
                    for (int i = 0; i < data.updatedRecords.size(); i++) {
                        record = data.updatedRecords.get(i).record;
                        recordArray[i] = record;
                        countRecordType(updated, record);
                        results.put(record.getActivityId(), record);
                    }
                    SHealthBroadcaster.broadcastRecordsUpdated(recordArray);
                }
            } catch (Exception e) {
                logger.logException(e);
            }
        }

        // The callback may be null. For an empty type set it gets an empty collection.
        if (callback != null) {
            callback.onRecords(results.values());
        }
    }

    private com.d.a.a.a.d_2.d_3 buildRequest(String dataType, com.d.a.a.a.d_2.c_2 filter) {
        com.d.a.a.a.d_2.d_3.a_2 requestBuilder = new com.d.a.a.a.d_2.d_3.a_2()
                .a(dataType);

        // The step daily trend type always gets a source_type filter with -2. It is joined to any
        // given filter by the two-argument c_2.a, or stands alone when no filter was given.
        if (dataType.equals("com.samsung.shealth.step_daily_trend")) {
            com.d.a.a.a.d_2.c_2 sourceTypeFilter = com.d.a.a.a.d_2.c_2.a("source_type",
                    (Object) (-2));
            filter = (filter != null) ?
                    com.d.a.a.a.d_2.c_2.a(filter, sourceTypeFilter) :
                    sourceTypeFilter;
        }

        // Other types with a null filter are requested unfiltered.
        if (filter != null) {
            requestBuilder.a(filter);
        }

        return requestBuilder.a();
    }

    /***************************************************************************
     *                                                                           *
     * Inner Classes                                                            *
     *                                                                           *
     ***************************************************************************/

    public interface RecordCallback {
        /**
         * Receives the deduplicated records of one fetch, after all broadcasts for that fetch have
         * been sent.
         */
        void onRecords(Collection<Measurement> measurements);
    }
}
