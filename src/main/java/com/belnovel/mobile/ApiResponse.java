/*
 * Holds one request's outcome as Gson-mapped fields; ApiClient sets the status code, message and
 * activity id after parsing.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {

    @Expose
    private Integer statusCode = 0;

    @Expose
    private String message = "";

    @Expose
    private String userId = "";

    /**
     * Read from the JSON key activity_id, then replaced with the sent record's activity id by
     * ApiClient.
     */
    @Expose
    @SerializedName("activity_id")
    private String activityId = "";


    public Integer getStatusCode() {
        return statusCode;
    }

    protected void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    protected void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
