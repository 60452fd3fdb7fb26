/*
 * Holds a day's step count, distance and calories burned, tagged DataType.Routine, with a
 * timestamp cut to midnight: both setTimestamp overrides truncate in the given zone before
 * Measurement stores the instant and its offset. setUtcOffset moves the instant by the given
 * offset and recomputes the day in UTC, then keeps the given string as the offset.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Routine extends Measurement implements Serializable {

    @SerializedName("steps")
    @Expose
    private BigDecimal steps;
    @SerializedName("distance")
    @Expose
    private BigDecimal distance;
    @SerializedName("calories_burned")
    @Expose
    private BigDecimal caloriesBurned;

    public Routine() {
        this.setDataType(DataType.Routine);
        // Runs after Measurement's constructor, so the final stamp is today's local midnight with
        // the local offset, whatever the constructor's setUtcOffset call produced.
        setTimestampToStartOfDay();
    }

    private void setTimestampToStartOfDay() {
        Calendar c = new GregorianCalendar();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        c.set(year, month, date, 0, 0, 0);

        this.setTimestamp(c.getTime());
    }

    public void setSteps(BigDecimal steps) {
        this.steps = steps;
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public void setCaloriesBurned(BigDecimal caloriesBurned) {
        this.caloriesBurned = caloriesBurned;
    }

    @Override
    public void setUtcOffset(String utcOffset) {
        // Expects the hours and minutes split by a colon, with an optional leading sign; a string
        // without a colon throws ArrayIndexOutOfBoundsException.
        if (utcOffset == null) return;
        String[] parts = utcOffset.split(":");
        boolean negativeOffset = false;
        if (parts[0].charAt(0) == '-') {
            negativeOffset = true;
        }
        if (parts[0].charAt(0) == '+' || parts[0].charAt(0) == '-') {
            parts[0] = parts[0].substring(1);
        }
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(utc);
        c.setTime(getTimestamp());
        // The shift runs against the sign: "+05:30" subtracts 5 h 30 min and "-04:00" adds 4 h.
        c.add(Calendar.HOUR, hours * (negativeOffset ? 1 : -1));
        c.add(Calendar.MINUTE, minutes * (negativeOffset ? 1 : -1));
        // The override cuts the shifted time to midnight UTC and recomputes utcOffset from UTC, so
        // the next line must come after it to keep the given string.
        setTimestamp(c.getTime(), utc);
        super.setUtcOffset(utcOffset);
    }

    @Override
    public void setTimestamp(Date timestamp) {
        setTimestamp(timestamp, TimeZone.getDefault());
    }

    @Override
    public void setTimestamp(Date timestamp, TimeZone tz) {
        super.setTimestamp(truncateToDay(timestamp, tz), tz);
    }

    /**
     * Clears hour, minute, second and millisecond in tz's calendar, so midnight is that zone's
     * midnight.
     */
    private Date truncateToDay(Date date, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
