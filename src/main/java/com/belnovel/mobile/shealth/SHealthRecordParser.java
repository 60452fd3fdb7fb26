package com.belnovel.mobile.shealth;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.DateFormats;
import com.belnovel.util.Logger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An abstract class used to parse returned cursors from Samsung Health
 */
abstract class SHealthRecordParser {
	static final Logger logger = new Logger(true);

	/**
	 * Parses a {@link RecordEntry} from a {@link Cursor} and adds it to a {@link RecordResult}. The {@link RecordResult} can be used to manage added versus updated records
	 * @param cursor The cursor to parse a record from
	 * @param source The samsung health source this record came from
	 * @param deviceManager The Samsung Health device manager, which names the device of each row.
	 * @return The RecordResult with the added records
	 */
	@SuppressWarnings("ConstantConditions") // variables shorted using context-free validation methods
	public RecordResult parseRow(Cursor cursor, String source, com.d.a.a.a.h deviceManager) {
		// The subclass returns null for a row it does not turn into a measurement, and that row
		// yields an empty result.
		Measurement record = this.toRecord(cursor, null);
		RecordResult result = new RecordResult();

		if (record == null) { return result; }

		// add comment (if any)
		String comments = getString(cursor, "comment");
		if (comments != null && !comments.isEmpty()) {
			record.getExtras().put("comment", comments);
			logger.info(
					"Samsung Health Comment found! " +
							comments
			);
		}

		// add source
		String sourceName = getString(cursor, "pkg_name");
		// The package name is first stored as the device. The original source becomes the app
		// label if the package resolves, and the raw package name otherwise.
		if(sourceName != null && !sourceName.isEmpty()) {
			record.setDevice(sourceName);
			logger.info("Samsung Health Package found! " + sourceName);

			// see if we can get a more user-friendly version of this source name
			try {
				PackageManager packageManager = BelnovelMobile.getContext().getPackageManager();
				ApplicationInfo ai = packageManager.getApplicationInfo(sourceName, PackageManager.GET_META_DATA);
				sourceName = (String)packageManager.getApplicationLabel(ai);
				record.setOriginalSource(sourceName);
				logger.info("Original Source: " + sourceName);
			} catch (Exception e) {
				logger.logException(e);
				record.setOriginalSource(sourceName);
			}
		}

		// add device
		if(record.getDataType() != Measurement.DataType.Routine) {
			String deviceRef = getString(cursor, "deviceuuid");
			if (deviceRef != null && deviceManager != null) {
				com.d.a.a.a.g device = deviceManager.a(deviceRef);
				// A device whose c() matches that of deviceManager.a() is skipped. Only other
				// devices override the source and device name set above.
				if (device != null && (!device.c().equals(deviceManager.a().c()))) {
					String deviceSource = device.b();
					String name = device.a();
					if ((deviceSource != null) && deviceSource.length() > 0) {
						record.setOriginalSource(deviceSource);
					}

					if ((name != null) && name.length() > 0) {
						record.setDevice(name);
					}
				}
			}
		}

		// add intermediary source
		record.setIntermediarySource("BelnovelMobile Samsung Health");

		// add activity id
		String activityId = getString(cursor, "datauuid");
		if (activityId != null && !activityId.isEmpty()) {
			record.setActivityId(activityId);
		}

		logger.info("Samsung Health captured uuid: " + record.getActivityId());

		// Both formats are used only for logging: simpleFormat prints in the default zone and
		// utcFormat in UTC.
		SimpleDateFormat simpleFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		SimpleDateFormat utcFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// get dates to compare
		Date created = getDate(cursor, "create_time");
		Date updated = getDate(cursor, "update_time");
		Date startTime = getDate(cursor, "start_time");
		Date endTime = getDate(cursor, "end_time");
		Date measurementTime = getDate(cursor, "day_time");
		String timezoneOffset = getString(cursor, "time_offset"); // in milliseconds

		logger.info("Samsung Health timezone offset raw: " + timezoneOffset);
		logger.info("Samsung Health timezone offset converted: " + formatOffset(timezoneOffset));

		// Each later assignment wins, so day_time takes precedence over start_time, which takes
		// precedence over create_time.
		if (created != null) {
			// timestamp = when the data was recorded by Samsung Health
			logger.info("Samsung Health created at:" + simpleFormat.format(created));
			record.setTimestamp(created, TimeZone.getTimeZone("UTC"));
		}

		if(startTime != null) {
			logger.info("Samsung Health start time: " + simpleFormat.format(startTime));
			record.setTimestamp(startTime, TimeZone.getTimeZone("UTC"));
		}

		if(measurementTime != null) {
			logger.info("Samsung Health day time: " + simpleFormat.format(measurementTime));
			record.setTimestamp(measurementTime, TimeZone.getTimeZone("UTC"));
		}
        // add offset
		if(record.getDataType() != Measurement.DataType.Routine && timezoneOffset != null) {
			record.setUtcOffset(formatOffset(timezoneOffset));
		} else if (record.getDataType() == Measurement.DataType.Routine) {
			Date now = new Date();
			record.setUtcOffset(DateFormats.createZoneOffsetFormat().format(now));
		}

		logger.info("Samsung Health final time: " + utcFormat.format(record.getTimestamp()));
		logger.info("Samsung Health final time offset: " + record.getUtcOffset());

		// The row goes to updatedRecords, flagged shealth_is_updated, when update_time differs
		// from create_time or exactly equals end_time. Every other row goes to newRecords.
		if((created != null && !created.equals(updated)) || (endTime != null && endTime.equals(updated))) {
			record.getExtras().put("shealth_is_updated", true);
			result.updatedRecords.add(new RecordEntry(record, this.buildSummary(source, cursor)));
		} else {
			result.newRecords.add(new RecordEntry(record, this.buildSummary(source, cursor)));
		}

		return result;
	}

	/**
	 * Parses a {@link RecordResult} from a {@link Cursor}. The {@link RecordResult} can be used to manage added versus updated records
	 * @param query The query to get measurements from
	 * @param deviceManager The Samsung Health device manager, which names the device of each row.
	 * @return The RecordResult with the added records
	 */
	public RecordResult parseCursor(com.d.a.a.a.d_2.e query, com.d.a.a.a.h deviceManager) {
		RecordResult result = new RecordResult();

		Cursor cursor = null;

		try {
			// The cursor is closed in finally even if parseRow throws.
			cursor = query.a();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					RecordResult row = parseRow(cursor, query.b(), deviceManager);
					result.newRecords.addAll(row.newRecords);
					result.updatedRecords.addAll(row.updatedRecords);
				}
			}
		} finally{
			if (cursor != null) { cursor.close(); }
		}

		return result;
	}

	/**
	 * Applies a summary to the correct {@link RecordEntry}
	 * @param query The query containing the summary cursor
	 * @param toUpdate The {@link RecordEntry} to update
	 */
	public void applySummaries(com.d.a.a.a.d_2.e query, RecordEntry toUpdate) {
		Cursor cursor = null;
		boolean processedSummary = false;

		try {
			cursor = query.a();

			if(cursor != null) {
				// Every row is parsed into the same record, so with several rows the last row's
				// values and summary win.
				while(cursor.moveToNext()) {
					processedSummary = true;

					this.toRecord(cursor, toUpdate.record);
					toUpdate.setSummary(this.buildSummary(query.b(), cursor));
				}
			}
		} finally {
			if (cursor != null) { cursor.close(); }
		}

		// A null cursor or zero rows clears any earlier summary.
		if(!processedSummary) {
			toUpdate.setSummary(null);
		}

	}

	/**
	 * Formats an offset for a cursor into a timezone string
	 * @param offset The offset to format
	 * @return The formatted timezone string if possible, "+00:00" otherwise
	 */
	static String formatOffset(String offset) {
		// The offset is in milliseconds: "-18000000" gives a raw offset of -5 h. Null or
		// non-numeric input returns "+00:00".
		try {
			Locale locale = new Locale("en", "US", "POSIX");
			// TimeZone.getTimeZone returns a copy of UTC, which has no daylight rules, so the
			// formatted offset is the raw one.
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			timeZone.setRawOffset(Integer.parseInt(offset));
			Calendar calendar = GregorianCalendar.getInstance(timeZone, locale);
			SimpleDateFormat offsetFormat = DateFormats.createZoneOffsetFormat();
			offsetFormat.setTimeZone(timeZone);
			return offsetFormat.format(calendar.getTime());
		} catch (Exception ex) { }

		return "+00:00";
	}

	/**
	 * Fetches a BigDecimal from a cursor
	 * @param cursor The cursor to pull the BigDecimal off of
	 * @param columnName The column to pull the data off of
	 * @return The BigDecimal at columnName if possible, null otherwise
	 */
	BigDecimal getDecimal(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		if(column >= 0 && !cursor.isNull(column)) {
			// new BigDecimal(double) keeps the exact binary value, so a stored 0.1 becomes
			// 0.1000000000000000055511151231257827...
			return new BigDecimal(cursor.getDouble(column));
		}

		return null;
	}

	/**
	 * Fetches a Date from a cursor
	 * @param cursor The cursor to pull the date off of
	 * @param columnName The column to pull the data off of
	 * @return The date at columnName if possible, null otherwise
	 */
	Date getDate(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		// The column is read as epoch milliseconds. A missing column or SQL NULL gives null.
		if(column >= 0 && !cursor.isNull(column)) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(cursor.getLong(column));
			return calendar.getTime();
		}

		return null;
	}

	/**
	 * Fetches an int from a cursor
	 * @param cursor The cursor to the int off of
	 * @param columnName The column to pull the data off of
	 * @return The int at columnName if possible, -1 otherwise
	 */
	int getInt(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		// A stored -1 cannot be told apart from a missing column or NULL.
		if(column >= 0 && !cursor.isNull(column)) {
			return cursor.getInt(column);
		}

		return -1;
	}

	/**
	 * Fetches a long from a cursor
	 * @param cursor The cursor to the long off of
	 * @param columnName The column to pull the data off of
	 * @return The long at columnName if possible, -1 otherwise
	 */
	long getLong(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		if(column >= 0 && !cursor.isNull(column)) {
			return cursor.getLong(column);
		}

		return -1;
	}

	/**
	 * Fetches a String from a cursor
	 * @param cursor The cursor to the String off of
	 * @param columnName The column to pull the data off of
	 * @return The String at columnName if possible, null otherwise
	 */
	String getString(Cursor cursor, String columnName) {
		int column = cursor.getColumnIndex(columnName);
		if(column >= 0 && !cursor.isNull(column)) {
			return cursor.getString(column);
		}

		return null;
	}

	/**
	 * A abstract method used to translate a cursor into its corresponding records value.
	 * @param cursor The cursor to fetch data from
	 * @param record An existing record entry (if parsing a summary)
	 * @return The properly parsed measurement
	 */
	public abstract Measurement toRecord(Cursor cursor, Measurement record);

	/** A data class used to store summaries along with information about the current record */
	class RecordEntry {
		/**
		 * The summary is the only mutable part, and applySummaries replaces or clears it.
		 */
		private com.d.a.a.a.d_2.d_3 summary;
		final Measurement record;

		/**
		 * Basic information about the current record
		 * @param record The record containing data not in the summary cursor
		 * @param summary The summary of the passed in record
		 */
		RecordEntry(Measurement record, com.d.a.a.a.d_2.d_3 summary) {
			this.record = record;
			this.summary = summary;
		}

		com.d.a.a.a.d_2.d_3 getSummary() {
			return this.summary;
		}

		void setSummary(com.d.a.a.a.d_2.d_3 summary) {
			this.summary = summary;
		}
	}

	/** A data class used to store records and their associated state */
	class RecordResult {
		/**
		 * parseCursor appends the rows from every parseRow call to these two lists.
		 */
		public final List<RecordEntry> newRecords = new ArrayList<RecordEntry>();
		public final List<RecordEntry> updatedRecords = new ArrayList<RecordEntry>();
	}

	/**
	 * Builds a summary, if possible, from the current cursor.
	 * @param source The Samsung Health source
	 * @param cursor The current cursor
	 * @return The summary if possible, null otherwise
	 */
	public com.d.a.a.a.d_2.d_3 buildSummary(String source, Cursor cursor) { return null; }
}
