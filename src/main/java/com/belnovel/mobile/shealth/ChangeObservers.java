package com.belnovel.mobile.shealth;

import android.os.Handler;
import android.os.Looper;

import com.belnovel.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class ChangeObservers {
	static final Logger logger = new Logger(true);
	/**
	 * Last update time per data type, in epoch milliseconds. It is first set when an observer is
	 * created, then moved to the time of each fetch, and kept for the life of the process.
	 */
	private static final Map<String, Long> lastUpdates = new HashMap<String, Long>();

	static com.d.a.a.a.c_2 createObserver(final com.d.a.a.a.f client, final ExecutorService executor, final String type) {
		// Summary types get an observer whose callback does nothing, so a change never
		// starts a fetch.
		if(SHealthParsers.SUMMARY_TYPES.contains(type)) {
			return new com.d.a.a.a.c_2(new Handler(Looper.getMainLooper())) {
				@Override
				public void a(final String dataType) {
					// changes to these types are ignored
				}
			};
		}

		if(!lastUpdates.containsKey(type)) {
			// we don't have an update time, set it to now
			lastUpdates.put(type, System.currentTimeMillis());
		}

		// The observer does not store the type. The changed type arrives as its callback argument.
		return new ChangeObserver(
				new Handler(Looper.getMainLooper()),
				client,
				executor
		);
	}

	/**
	 * Loads updates from Samsung health that have occurred since the last save time
	 * @param type The data type to load
	 * @param client The client being used to interact with Samsung Health
	 * @param callback A callback method for pulled measurements
	 */
	static void loadUpdates(String type, com.d.a.a.a.f client, RecordFetcher.RecordCallback callback) {
		// pickup changes since the recorded update time
		long lastUpdate;
		// With no stored time, "now" is used, so only rows whose update_time matches from this
		// moment are fetched.
		if(lastUpdates.containsKey(type)) {
			lastUpdate = lastUpdates.get(type);
		} else {
			lastUpdate = System.currentTimeMillis();
		}

		com.d.a.a.a.d_2.c_2 filter = com.d.a.a.a.d_2.c_2.a(
				"update_time",
				lastUpdate
		);
		com.d.a.a.a.d_2 dataResolver = new com.d.a.a.a.d_2(client, new Handler(Looper.getMainLooper()));
		RecordFetcher fetcher = new RecordFetcher(dataResolver, new com.d.a.a.a.h(client));
		long fetchTime = System.currentTimeMillis();
		fetcher.fetch(Collections.singleton(type), filter, callback);
		// The next fetch reads only the rows updated since this one began.
		lastUpdates.put(type, fetchTime);
	}
}
