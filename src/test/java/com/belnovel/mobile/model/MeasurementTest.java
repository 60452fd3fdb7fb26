/*
 * Checks how the measurement models convert units, shape their JSON and handle dates. Each record
 * is serialized through GsonProvider's shared Gson, so the tests see the field names and formats
 * that are sent. Weight and glucose are stored in one base unit whatever unit they were set in,
 * and a glucose reading given in a molar unit also keeps its reading under extras. Other tests
 * cover meal relations, day-aligned Routine timestamps, date strings and offsets, and counts per
 * data type.
 */
package com.belnovel.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovel.mobile.model.Units.GlucoseUnit;
import com.belnovel.mobile.model.Units.WeightUnit;
import com.belnovel.util.GsonProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    private static JsonObject json(Measurement record) {
        return GsonProvider.getInstance().toJsonTree(record).getAsJsonObject();
    }

    @Test
    public void weightIsStoredInKilograms() {
        Weight weight = new Weight();
        // 10 stones are 140 pounds, and 140 × 0.45359237 kg gives 63.5029318, written with eight
        // decimals; 2 pounds likewise give 0.90718474.
        weight.setWeight(new BigDecimal("10"), WeightUnit.Stones);
        assertEquals(new BigDecimal("63.50293180"), json(weight).get("weight").getAsBigDecimal());

        weight.setWeight(new BigDecimal("2"), WeightUnit.Pounds);
        assertEquals(new BigDecimal("0.90718474"), json(weight).get("weight").getAsBigDecimal());

        // convert returns ten decimals: 14 pounds make exactly one stone, and 10 kg ÷ 0.45359237
        // rounds to 22.0462262185 pounds; a null amount gives null.
        assertEquals(new BigDecimal("1.0000000000"), WeightUnit.Pounds.convert(new BigDecimal("14"), WeightUnit.Stones));
        assertEquals(new BigDecimal("22.0462262185"), WeightUnit.Kilograms.convert(BigDecimal.TEN, WeightUnit.Pounds));
        assertNull(WeightUnit.Kilograms.convert(null, WeightUnit.Pounds));
    }

    @Test
    public void glucoseIsStoredInMgPerDlWithTheRawReadingKept() {
        Diabetes mmol = new Diabetes();
        // 5.5 mmol/L × 18 gives the stored 99 mg/dL, and compareTo ignores whatever scale that
        // value carries. The raw entry keeps the number under "source" and the unit under "value".
        mmol.setBloodGlucose(new BigDecimal("5.5"), GlucoseUnit.MMOLL);
        JsonObject json = json(mmol);
        assertEquals(0, new BigDecimal("99").compareTo(json.get("blood_glucose").getAsBigDecimal()));
        JsonObject raw = json.getAsJsonObject("extras").getAsJsonObject("raw_data").getAsJsonObject("blood_glucose");
        assertEquals("5.5", raw.get("source").getAsString());
        assertEquals("mmol/L", raw.get("value").getAsString());

        Diabetes mol = new Diabetes();
        // 0.0055 mol/L is 5.5 mmol/L, so the kept raw reading is in mmol/L with four decimals,
        // 5.5000, and the stored value is again 99.
        mol.setBloodGlucose(new BigDecimal("0.0055"), GlucoseUnit.MOLL);
        json = json(mol);
        assertEquals(0, new BigDecimal("99").compareTo(json.get("blood_glucose").getAsBigDecimal()));
        raw = json.getAsJsonObject("extras").getAsJsonObject("raw_data").getAsJsonObject("blood_glucose");
        assertEquals("5.5000", raw.get("source").getAsString());
        assertEquals("mmol/L", raw.get("value").getAsString());

        Diabetes kgl = new Diabetes();
        // 0.00099 kg/L is 0.99 g/L, which is 99 mg/dL; a reading set in this unit gets no raw_data
        // entry.
        kgl.setBloodGlucose(new BigDecimal("0.00099"), GlucoseUnit.KGL);
        json = json(kgl);
        assertEquals(0, new BigDecimal("99").compareTo(json.get("blood_glucose").getAsBigDecimal()));
        assertFalse(json.getAsJsonObject("extras").has("raw_data"));

        // equals also checks scale, so the kg/L result must be exactly 0.00099, while the mmol/L
        // results carry ten decimals.
        assertEquals(new BigDecimal("0.00099"), GlucoseUnit.MGDL.convert(new BigDecimal("99"), GlucoseUnit.KGL));
        assertEquals(new BigDecimal("5.5000000000"), GlucoseUnit.MGDL.convert(new BigDecimal("99"), GlucoseUnit.MMOLL));
        assertEquals(new BigDecimal("0.0055000000"), GlucoseUnit.MMOLL.convert(new BigDecimal("5.5"), GlucoseUnit.MOLL));
    }

    @Test
    public void mealRelationNoneIsLeftOut() {
        Diabetes diabetes = new Diabetes();
        diabetes.setMealRelation(Diabetes.MealRelation.BEFORE);
        assertEquals("before", json(diabetes).get("relationship_to_meal").getAsString());
        // NONE drops the key from the JSON altogether instead of writing a value for it.
        diabetes.setMealRelation(Diabetes.MealRelation.NONE);
        assertFalse(json(diabetes).has("relationship_to_meal"));
    }

    @Test
    public void routineIsDatedAtTheStartOfTheDay() {
        Routine routine = new Routine();
        // A new Routine is already dated at local midnight of the current day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTime(), routine.getTimestamp());

        Calendar evening = Calendar.getInstance();
        evening.set(2024, Calendar.MARCH, 3, 21, 45, 10);
        // Setting 21:45:10 keeps the same day but moves the time back to 00:00:00.000 in the
        // default zone.
        routine.setTimestamp(evening.getTime());
        evening.set(2024, Calendar.MARCH, 3, 0, 0, 0);
        evening.set(Calendar.MILLISECOND, 0);
        assertEquals(evening.getTime(), routine.getTimestamp());

        // After an offset is set, the timestamp is a whole number of 86,400,000 ms days since the
        // epoch, and the offset string is kept as given.
        routine.setUtcOffset("-04:30");
        assertEquals(0, routine.getTimestamp().getTime() % (24 * 3600000L));
        assertEquals("-04:30", routine.getUtcOffset());
    }

    @Test
    public void jsonUsesTheDateFormatsOfGsonProvider() throws Exception {
        Fitness fitness = new Fitness();
        // Clearing the calendar zeroes the milliseconds. The timestamp set with UTC prints
        // "+00:00", while start_time prints in the default zone, so its pattern allows either day
        // and any offset.
        java.util.TimeZone zone = java.util.TimeZone.getTimeZone("UTC");
        Calendar when = Calendar.getInstance(zone);
        when.clear();
        when.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        fitness.setTimestamp(when.getTime(), zone);
        fitness.setStartTime(when.getTime());
        JsonObject json = json(fitness);
        assertEquals("2024-01-02T03:04:05+00:00", json.get("timestamp").getAsString());
        assertTrue(json.get("start_time").getAsString().matches("2024-01-0[12]T\\d\\d:\\d\\d:05[+-]\\d\\d:\\d\\d"));
        assertEquals("+00:00", json.get("utc_offset").getAsString());
        // A Fitness with no records set writes no records key.
        assertFalse(json.has("records"));

        // Reading the JSON back restores the same instant and the same activity id.
        Fitness back = GsonProvider.getInstance().fromJson(json, Fitness.class);
        assertEquals(when.getTime(), back.getTimestamp());
        assertEquals(fitness.getActivityId(), back.getActivityId());

        // The offset comes from the zone passed in: GMT+05:30 gives "+05:30".
        fitness.setTimestamp(when.getTime(), java.util.TimeZone.getTimeZone("GMT+05:30"));
        assertEquals("+05:30", fitness.getUtcOffset());
    }

    @Test
    public void countByDataTypeCountsEachType() {
        // Two Weights and a Sleep count as 2 and 1, and a null list gives an empty map rather than
        // throwing.
        Map<Measurement.DataType, Integer> counts = Measurement.countByDataType(
                Arrays.<Measurement>asList(new Weight(), new Weight(), new Sleep()));
        assertEquals(2, (int) counts.get(Measurement.DataType.Weight));
        assertEquals(1, (int) counts.get(Measurement.DataType.Sleep));
        assertTrue(Measurement.countByDataType(null).isEmpty());
    }
}
