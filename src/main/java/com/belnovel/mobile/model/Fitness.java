/*
 * Holds a workout with calories, distance, duration, start time and a free-text type, tagged
 * DataType.Fitness; the numeric values are stored as given, with no unit conversion.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class Fitness extends Measurement {
    @SerializedName("calories")
    @Expose
    private BigDecimal calories;
    @SerializedName("distance")
    @Expose
    private BigDecimal distance;
    @SerializedName("duration")
    @Expose
    private BigDecimal duration;
    @SerializedName("start_time")
    @Expose
    private DateTime startTime;
    @SerializedName("type")
    @Expose
    private String type;

    public Fitness() {
        this.setDataType(DataType.Fitness);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copies the instant into a new DateTime, so later changes to the caller's Date don't reach
     * this record; a null argument throws NullPointerException.
     */
    public void setStartTime(Date startTime) {
        this.startTime = new DateTime();
        this.startTime.setTime(startTime.getTime());
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public void setCalories(BigDecimal calories) {
        this.calories = calories;
    }
}
