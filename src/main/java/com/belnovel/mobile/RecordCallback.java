package com.belnovel.mobile;

import com.belnovel.mobile.model.Measurement;

/**
 * onRecordError receives statuses from 400 to 499, and 0 when no response came. Other handled
 * statuses go to onRecordSaved.
 */
public interface RecordCallback {

    /**
     * Notifies the listener that a record has been
     * saved to the backend
     *
     * @param measurement the persisted record
     */
    void onRecordSaved(Measurement measurement);

    /**
     * Reports any errors encountered while persisting records to
     * the backend
     *
     * @param measurement the erroneous record
     * @param error the error
     */
    void onRecordError(Measurement measurement, Error error);
}
