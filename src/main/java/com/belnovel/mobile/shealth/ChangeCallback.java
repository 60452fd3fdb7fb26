/*
 * Receives the measurements fetched for one changed type and broadcasts, as a summary, how many
 * there are of each data type.
 */
package com.belnovel.mobile.shealth;

import com.belnovel.mobile.model.Measurement;

import java.util.Collection;

class ChangeCallback implements RecordFetcher.RecordCallback {
	final ChangeTask task;

	ChangeCallback(ChangeTask task) {
		this.task = task;
	}

	@Override
	public void onRecords(Collection<Measurement> records) {
		SHealthBroadcaster.broadcastSummary(Measurement.countByDataType(records));
	}
}
