/*
 * Holds a night's total sleep and the time in each stage, tagged DataType.Sleep, with each value
 * stored as given under its @SerializedName JSON key.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Sleep extends Measurement implements Serializable {

    @SerializedName("total_sleep")
    @Expose
    private BigDecimal totalSleep;

    @SerializedName("awake")
    @Expose
    private BigDecimal awake;
    @SerializedName("deep")
    @Expose
    private BigDecimal deep;
    @SerializedName("light")
    @Expose
    private BigDecimal light;
    @SerializedName("rem")
    @Expose
    private BigDecimal rem;

    /**
     * Names the same four stages as the awake, deep, light and rem fields.
     */
    public enum SleepStage {
        AWAKE, DEEP, LIGHT, REM
    }

    /**
     * The tag is set after Measurement's constructor has filled in the time, the offset and the
     * device extras.
     */
    public Sleep() {
        this.setDataType(DataType.Sleep);
    }

    public void setTotalSleep(BigDecimal totalSleep) {
        this.totalSleep = totalSleep;
    }

    public void setAwake(BigDecimal awake) {
        this.awake = awake;
    }

    public void setDeep(BigDecimal deep) {
        this.deep = deep;
    }

    public void setLight(BigDecimal light) {
        this.light = light;
    }

    public void setRem(BigDecimal rem) {
        this.rem = rem;
    }
}
