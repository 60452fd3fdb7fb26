/*
 * Holds a food or drink intake with calories, macronutrients, sodium, water and a free-text meal,
 * tagged DataType.Nutrition. Every value is stored as given, with no unit conversion, and in this
 * class only calories and meal can be read back.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Nutrition extends Measurement implements Serializable {

    @SerializedName("calories")
    @Expose
    private BigDecimal calories;
    @SerializedName("carbohydrates")
    @Expose
    private BigDecimal carbohydrates;
    @SerializedName("fiber")
    @Expose
    private BigDecimal fiber;
    @SerializedName("protein")
    @Expose
    private BigDecimal protein;
    @SerializedName("sodium")
    @Expose
    private BigDecimal sodium;
    @SerializedName("water")
    @Expose
    private BigDecimal water;
    @SerializedName("fat")
    @Expose
    private BigDecimal fat;
    @SerializedName("meal")
    @Expose
    private String meal;

    /**
     * Measurement's constructor has already stamped the time, the offset and the device extras
     * before this tag is set.
     */
    public Nutrition() {
        this.setDataType(DataType.Nutrition);
    }

    /**
     * Returns null until setCalories has been called.
     */
    public BigDecimal getCalories()
    {
        return calories;
    }

    public void setCalories(BigDecimal calories) {
        this.calories = calories;
    }

    public void setCarbohydrates(BigDecimal carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public void setFat(BigDecimal fat) {
        this.fat = fat;
    }

    public void setFiber(BigDecimal fiber) {
        this.fiber = fiber;
    }

    public void setProtein(BigDecimal protein) {
        this.protein = protein;
    }

    public void setSodium(BigDecimal sodium) {
        this.sodium = sodium;
    }

    public void setWater(BigDecimal water) {
        this.water = water;
    }

    public String getMeal() { return meal; }

    /**
     * The meal is free text; nothing here checks it against a list.
     */
    public void setMeal(String meal) { this.meal = meal; }
}
