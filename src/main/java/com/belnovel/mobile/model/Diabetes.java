/*
 * Holds a glucose reading, HbA1c and the reading's timing relative to a meal, tagged
 * DataType.Diabetes. setBloodGlucose stores mg/dL, and for molar units it also keeps the reading
 * as given in Measurement's raw_data extras.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.model.Units.GlucoseUnit;

import java.io.Serializable;
import java.math.BigDecimal;

public class Diabetes extends  Measurement implements Serializable {

    public static enum MealRelation {
        @SerializedName("")         NONE("None"),
        @SerializedName("before")   BEFORE("Before Meal"),
        @SerializedName("after")    AFTER("After Meal"),
        @SerializedName("fasting")  FASTING("Fasting"),
        @SerializedName("random")   RANDOM("Random");

        final String label;

        MealRelation(String label) { this.label = label; }
    }

    @SerializedName("blood_glucose")
    @Expose
    private BigDecimal bloodGlucose;

    @SerializedName("hba1c")
    @Expose
    private BigDecimal hba1c;

    @SerializedName("relationship_to_meal")
    @Expose
    private MealRelation mealRelation;

    public Diabetes() {
        this.setDataType(DataType.Diabetes);
    }

    public void setHba1c(BigDecimal hba1c) {
        this.hba1c = hba1c;
    }

    /**
     * Example: 0.0055 mol/L stores raw "5.5000" mmol/L and bloodGlucose 99. Inputs in mg/dL or
     * kg/L store no raw entry, and a null glucose in those units leaves bloodGlucose null.
     */
    public void setBloodGlucose(BigDecimal glucose, GlucoseUnit unit) {
        if (unit != GlucoseUnit.MGDL && unit != GlucoseUnit.KGL) {
            // Keep the original reading, with mol/L stored as mmol/L
            GlucoseUnit rawUnit;
            BigDecimal rawGlucose;
            if (unit == GlucoseUnit.MOLL) {
                rawUnit = GlucoseUnit.MMOLL;
                rawGlucose = unit.convert(glucose, rawUnit);
            } else {
                rawGlucose = glucose;
                rawUnit = unit;
            }
            addRawData("blood_glucose", rawGlucose.toString(), rawUnit);
        }
        this.bloodGlucose = unit.convert(glucose, GlucoseUnit.MGDL);
    }

    public void setMealRelation(MealRelation mealRelation) {
        // NONE is stored as null, so the field holds no relation rather than NONE's empty
        // serialized name.
        this.mealRelation = mealRelation == MealRelation.NONE ? null : mealRelation;
    }
}
