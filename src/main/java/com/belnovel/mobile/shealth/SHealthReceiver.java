package com.belnovel.mobile.shealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.SerializableCasts;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract receiver with methods to handle different types of Samsung Health actions
 */
abstract class SHealthReceiver extends BroadcastReceiver {
	/**
	 * Covers every action handled in onReceive, so registering with this filter receives all of
	 * them.
	 */
	public static final IntentFilter INTENT_FILTER = new IntentFilter(); static {
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.permission_change");
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.records_captured");
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.records_updated");
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.record_summary");
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.error");
		INTENT_FILTER.addAction("com.belnovel.mobile.shealth.historical_fetch");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null) {
			return;
		}

		// All extras are decoded up front whatever the action, and each case uses only its own.
		String[] acceptedPermissions = SerializableCasts.castArray(intent.getSerializableExtra("acceptedPermissions"), String.class, String[].class);
		String[] deniedPermissions = SerializableCasts.castArray(intent.getSerializableExtra("deniedPermissions"), String.class, String[].class);
		Measurement[] capturedRecords = SerializableCasts.castArray(intent.getSerializableExtra("records"), Measurement.class, Measurement[].class);
		Map<Measurement.DataType, Integer> summary = (HashMap<Measurement.DataType, Integer>)SerializableCasts.castTo(intent.getSerializableExtra("summary"), HashMap.class);

		// Switching on a String needs a non-null action. An action not listed below is ignored.
		switch(intent.getAction()) {
			case "com.belnovel.mobile.shealth.permission_change": {
				this.onPermissionChange(acceptedPermissions, deniedPermissions);
				break;
			}
			case "com.belnovel.mobile.shealth.records_captured": {
				this.onRecordsCaptured(capturedRecords);
				break;
			}
			case "com.belnovel.mobile.shealth.records_updated": {
				this.onRecordsUpdated(capturedRecords);
				break;
			}
			case "com.belnovel.mobile.shealth.record_summary": {
				this.onRecordSummary(summary);
				break;
			}
			case "com.belnovel.mobile.shealth.historical_fetch": {
				// historical_fetch reuses the same summary extra as record_summary.
				this.onHistoricalFetch(summary);
				break;
			}
			case "com.belnovel.mobile.shealth.error": {
				// The error extra is cast directly. If the extra is absent, onError receives null.
				this.onError((SHealthError)intent.getSerializableExtra("error"));
				break;
			}
		}
	}

	/**
	 * A method that is called when a permission update has occured
	 * @param acceptedPermissions The permission that have been granted
	 * @param deniedPermissions The permission that have been denied
	 */
	protected abstract void onPermissionChange(String[] acceptedPermissions, String[] deniedPermissions);

	/**
	 * A method that is called when records have been captured from SamsungHealth
	 * @param capturedData The data that has been captured
	 */
	protected abstract void onRecordsCaptured(Measurement[] capturedData);

	/**
	 * A method that is called when records have been updated in SamsungHealth
	 * @param updatedData The data that has been updated
	 */
	protected abstract void onRecordsUpdated(Measurement[] updatedData);

	/**
	 * A method that is called when a summary has been added/updated in SamsungHealth
	 * @param summary The record summary
	 */
	protected abstract void onRecordSummary(Map<Measurement.DataType, Integer> summary);

	/**
	 * A method that is called when historical data has been retrieved
	 * @param summary The summary of records which have been retrieved
	 */
	protected abstract void onHistoricalFetch(Map<Measurement.DataType, Integer> summary);

	/**
	 * A method called when an error has occurred
	 * @param error The error that has occurred
	 */
	protected abstract void onError(SHealthError error);
}
