package com.belnovel.mobile;

import com.belnovel.mobile.model.Measurement;

/**
 * Called once per request. Validation failures arrive synchronously, before anything is sent.
 */
public interface ApiCallback {

    /**
     * Returned in asynchronous method
     *
     * @param record is the persisted measurement
     * @param response is the result of the request
     */
    void onResult(Measurement record, ApiResponse response);
}
