/*
 * Holds body weight, height and fat percentage, tagged DataType.Weight; weight is stored in
 * kilograms whatever unit it is given in.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.model.Units.WeightUnit;

import java.io.Serializable;
import java.math.BigDecimal;

public class Weight extends Measurement implements Serializable {
    @SerializedName("weight")
    @Expose
    private BigDecimal weight;
    @SerializedName("height")
    @Expose
    private BigDecimal height;
    @SerializedName("fat_percent")
    @Expose
    private BigDecimal fatPercent;

    public Weight() {
        this.setDataType(DataType.Weight);
    }

    /**
     * Example: 150 lb stores 68.03885550 kg; a null weight stores null, and a null unit throws
     * NullPointerException.
     */
    public void setWeight(BigDecimal weight, WeightUnit unit) {
        this.weight = unit.convert(weight, WeightUnit.Kilograms);
    }

    /**
     * Height and fat percent are stored as given, with no unit conversion.
     */
    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public void setFatPercent(BigDecimal fatPercent) {
        this.fatPercent = fatPercent;
    }
}
