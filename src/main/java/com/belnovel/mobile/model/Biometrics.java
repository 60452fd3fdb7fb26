/*
 * Holds one vital-signs reading (blood pressure, resting heart rate, oxygen saturation and
 * temperature) as a Measurement tagged with DataType.Biometrics, and writes each value under the
 * JSON name in its @SerializedName.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Biometrics extends Measurement implements Serializable {
    @SerializedName("diastolic")
    @Expose
    private BigDecimal diastolic;
    @SerializedName("resting_heartrate")
    @Expose
    private BigDecimal restingHeartrate;
    @SerializedName("systolic")
    @Expose
    private BigDecimal systolic;
    @SerializedName("spo2")
    @Expose
    private BigDecimal spo2;
    @SerializedName("temperature")
    @Expose
    private BigDecimal temperature;

    /**
     * The data type is set here, after Measurement's constructor has stamped the time, the offset
     * and the device extras; the setters below store each value as given, with no unit handling.
     */
    public Biometrics() {
        this.setDataType(DataType.Biometrics);
    }

    public void setDiastolic(BigDecimal diastolic) {
        this.diastolic = diastolic;
    }

    public void setRestingHeartrate(BigDecimal restingHeartrate) {
        this.restingHeartrate = restingHeartrate;
    }

    public void setSystolic(BigDecimal systolic) {
        this.systolic = systolic;
    }

    public void setSpo2(BigDecimal spo2) {
        this.spo2 = spo2;
    }

    public void setTemperature(BigDecimal temperature) {
        this.temperature = temperature;
    }
}
