/*
 * Integer ids of string resources looked up through Android Resources; ApiClient.errorMessage
 * reads the five error-code entries.
 */
package com.belnovel.mobile;

public final class AppResources {

	public static final class Strings {
		
		public static final int status_bar_notification_info_overflow = 2131755206;
		public static final int app_name = 2131755055; 

        public static final int APIErrorCodeInvalidRecordType = 2131755008;
        public static final int APIErrorCodeInvalidRecords = 2131755009;
        public static final int APIErrorCodeMismatchedRecordTypes = 2131755010;
        public static final int APIErrorCodeMissingRecord = 2131755011;
        public static final int APIErrorCodeMissingRecordID = 2131755012;
    }
}
