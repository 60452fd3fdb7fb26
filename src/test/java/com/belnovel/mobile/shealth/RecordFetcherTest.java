/*
 * Fills the platform database through Platform, runs RecordFetcher over chosen data types, and
 * checks the JSON of the records it builds. Records are keyed by activity id, which matches each
 * row's datauuid. The tests cover field mapping for single-table types and summaries joined from a
 * second table. They also cover exercises dropped for having no span, rows split by create and
 * update time under a filter, and how the source device is named. setUp gives each test a fresh
 * library init and database.
 */
package com.belnovel.mobile.shealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.GsonProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Rows of the platform's database read through RecordFetcher into records by the parsers. */
@RunWith(RobolectricTestRunner.class)
public class RecordFetcherTest {
    /**
     * A fixed instant in epoch milliseconds that rows use as their create, update and start time,
     * so spans and offsets come out exact.
     */
    private static final long T = 1700000000000L;
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BelnovelMobile.getInstance().initialize(app);
        // Installs the database with the phone's device row, which the last test needs to tell
        // this phone from other devices.
        db = Platform.install(app);
    }

    private Map<String, JsonObject> fetch(com.d.a.a.a.d_2.c_2 filter, String... types) {
        com.d.a.a.a.f client = new com.d.a.a.a.f(app, new com.d.a.a.a.f.a_2() {
            public void a() {
            }

            public void a(com.d.a.a.a.a_2 error) {
            }

            public void b() {
            }
        });
        // e() is called and the main looper is idled before the fetch starts, so anything e()
        // posts has already run.
        client.e();
        shadowOf(Looper.getMainLooper()).idle();
        final List<Measurement> records = new ArrayList<>();
        // Both helpers are built on the same client, and the first is also given a main-looper
        // Handler.
        new RecordFetcher(new com.d.a.a.a.d_2(client, new Handler(Looper.getMainLooper())), new com.d.a.a.a.h(client))
                .fetch(new HashSet<>(Arrays.asList(types)), filter, new RecordFetcher.RecordCallback() {
                    @Override
                    public void onRecords(Collection<Measurement> measurements) {
                        records.addAll(measurements);
                    }
                });
        // The map is built as soon as fetch returns, so only records delivered by then are
        // counted; a repeated activity id keeps the later record.
        Map<String, JsonObject> byId = new HashMap<>();
        for (Measurement record : records) {
            byId.put(record.getActivityId(), GsonProvider.getInstance().toJsonTree(record).getAsJsonObject());
        }
        return byId;
    }

    /**
     * Strips trailing zeros so that 80.50 reads "80.5", and prints plainly so that 1E+3 reads
     * "1000".
     */
    private static String number(JsonObject json, String key) {
        return json.get(key).getAsBigDecimal().stripTrailingZeros().toPlainString();
    }

    /**
     * Returns null when extras lacks the key, which lets tests assert that a field was not added.
     */
    private static String extra(JsonObject json, String key) {
        return json.getAsJsonObject("extras").has(key) ? json.getAsJsonObject("extras").get(key).getAsString() : null;
    }

    @Test
    public void eachTypeIsReadByItsParser() {
        Platform.row(db, "com.samsung.health.weight", "datauuid", "w", "weight", 80.5, "height", 180.0, "body_fat", 20.0, "skeletal_muscle", 30.0);
        // The meal, measurement and source codes are given as integers and read back as constant
        // names in extras.
        Platform.row(db, "com.samsung.health.blood_glucose", "datauuid", "g", "glucose", 5.5, "meal_type", 80001, "measurement_type", 90002, "sample_source_type", 90002);
        Platform.row(db, "com.samsung.health.blood_pressure", "datauuid", "bp", "systolic", 120.0, "diastolic", 80.0, "mean", 93.0, "pulse", 61);
        Platform.row(db, "com.samsung.health.body_temperature", "datauuid", "temp", "temperature", 36.5);
        Platform.row(db, "com.samsung.health.heart_rate", "datauuid", "hr", "heart_rate", 70.0, "heart_beat_count", 12);
        Platform.row(db, "com.samsung.health.oxygen_saturation", "datauuid", "o2", "spo2", 98.0, "heart_rate", 72.0);
        Platform.row(db, "com.samsung.health.hba1c", "datauuid", "a1c", "hba1c", 6.5);
        Platform.row(db, "com.samsung.health.water_intake", "datauuid", "water", "amount", 250.0, "unit_amount", 250.0);
        Platform.row(db, "com.samsung.health.caffeine_intake", "datauuid", "caf", "amount", 80.0, "unit_amount", 40.0);
        // The two step rows differ in source_type: the row with -2 is kept and the row with 0 is
        // dropped.
        Platform.row(db, "com.samsung.shealth.step_daily_trend", "datauuid", "steps", "count", 1000, "calorie", 40.0, "distance", 800.0, "source_type", -2);
        Platform.row(db, "com.samsung.shealth.step_daily_trend", "datauuid", "device-steps", "count", 999, "source_type", 0);

        // uv_exposure has no rows, so eleven rows across eleven requested types give ten records:
        // every row except device-steps.
        Map<String, JsonObject> records = fetch(null, "com.samsung.health.weight", "com.samsung.health.blood_glucose",
                "com.samsung.health.blood_pressure", "com.samsung.health.body_temperature", "com.samsung.health.heart_rate",
                "com.samsung.health.oxygen_saturation", "com.samsung.health.hba1c", "com.samsung.health.water_intake",
                "com.samsung.health.caffeine_intake", "com.samsung.shealth.step_daily_trend", "com.samsung.health.uv_exposure");

        assertEquals(10, records.size());
        JsonObject weight = records.get("w");
        assertEquals("80.5", number(weight, "weight"));
        // body_fat becomes fat_percent, and skeletal_muscle goes to extras.
        assertEquals("20", number(weight, "fat_percent"));
        assertEquals("30", extra(weight, "skeletal_muscle"));
        assertEquals("BelnovelMobile Samsung Health", weight.get("intermediary_source").getAsString());

        JsonObject glucose = records.get("g");
        // 5.5 mmol/L becomes 99 mg/dL by the same × 18 as the Diabetes model, and the meal code
        // also sets relationship_to_meal.
        assertEquals("99", number(glucose, "blood_glucose"));
        assertEquals("fasting", glucose.get("relationship_to_meal").getAsString());
        assertEquals("MEAL_TYPE_FASTING", extra(glucose, "meal_type"));
        assertEquals("MEASUREMENT_TYPE_PLASMA", extra(glucose, "measurement_type"));
        assertEquals("SAMPLE_SOURCE_TYPE_CAPILLARY", extra(glucose, "sample_source_type"));

        JsonObject pressure = records.get("bp");
        assertEquals("120", number(pressure, "systolic"));
        // Both the pressure row's pulse and the heart_rate row's value land in resting_heartrate,
        // while mean and heart_beat_count go to extras.
        assertEquals("61", number(pressure, "resting_heartrate"));
        assertEquals("93", extra(pressure, "mean"));
        assertEquals("36.5", number(records.get("temp"), "temperature"));
        assertEquals("70", number(records.get("hr"), "resting_heartrate"));
        assertEquals("12", extra(records.get("hr"), "heart_beat_count"));
        assertEquals("98", number(records.get("o2"), "spo2"));
        assertEquals("6.5", number(records.get("a1c"), "hba1c"));
        // water takes amount, 250; for caffeine it is amount, 80, not unit_amount, 40, that goes
        // to extras.
        assertEquals("250", number(records.get("water"), "water"));
        assertEquals("80", extra(records.get("caf"), "caffeine"));

        JsonObject steps = records.get("steps");
        assertEquals("1000", number(steps, "steps"));
        assertEquals("40", number(steps, "calories_burned"));
        assertFalse(records.containsKey("device-steps"));
    }

    @Test
    public void summariesJoinFoodInfoIntoIntakeAndStagesIntoSleep() {
        // The intake eats amount 2 of the linked food_info, which holds values per unit: protein 5
        // × 2 = 10, carbohydrate 27 × 2 = 54 and calcium 12 × 2 = 24. Calories are 300 either way.
        Platform.row(db, "com.samsung.health.food_intake", "datauuid", "meal", "calorie", 300.0, "amount", 2.0,
                "name", "Oats", "meal_type", 100001, "unit", "120002", "food_info_id", "info");
        Platform.row(db, "com.samsung.health.food_info", "datauuid", "info", "calorie", 150.0, "protein", 5.0,
                "carbohydrate", 27.0, "calcium", 12.0, "name", "Oatmeal", "description", "rolled");
        // The sleep spans 8 hours, and its stage row points back to it through sleep_id.
        Platform.row(db, "com.samsung.health.sleep", "datauuid", "night", "start_time", T, "end_time", T + 8 * 3600000L);
        Platform.row(db, "com.samsung.health.sleep_stage", "datauuid", "stage", "sleep_id", "night", "stage", 40003);

        // Only the intake and sleep types are requested; the food_info and sleep_stage rows are
        // joined in and give no records of their own, so two records come back.
        Map<String, JsonObject> records = fetch(null, "com.samsung.health.food_intake", "com.samsung.health.sleep");

        assertEquals(2, records.size());
        JsonObject meal = records.get("meal");
        assertEquals("300", number(meal, "calories"));
        assertEquals("10", number(meal, "protein"));
        assertEquals("54", number(meal, "carbohydrates"));
        assertEquals("24", extra(meal, "calcium"));
        // The meal name comes from the intake, "Oats", and not from food_info, while description
        // does come from food_info.
        assertEquals("Oats", meal.get("meal").getAsString());
        assertEquals("rolled", extra(meal, "description"));
        assertEquals("MEAL_TYPE_BREAKFAST", extra(meal, "meal_type"));
        assertEquals("UNIT_TYPE_GRAM", extra(meal, "unit"));

        JsonObject sleep = records.get("night");
        // 8 × 3600 s gives 28800 seconds.
        assertEquals("28800", number(sleep, "total_sleep"));
        assertEquals("DEEP", extra(sleep, "stage"));
    }

    @Test
    public void exerciseNeedsAStartBeforeItsEnd() {
        // The duration of 90500 ms prints as 90.5 seconds.
        Platform.row(db, "com.samsung.health.exercise", "datauuid", "run", "start_time", T, "end_time", T + 60000,
                "exercise_type", 1002, "duration", 90500, "distance", 1000.0, "calorie", 90.0, "count_type", 30001);
        Platform.row(db, "com.samsung.health.exercise", "datauuid", "custom", "start_time", T, "end_time", T + 60000,
                "exercise_type", 0, "exercise_custom_type", "Parkour");
        // An exercise that ends at its start, and one with no end_time, give no record, which
        // leaves two.
        Platform.row(db, "com.samsung.health.exercise", "datauuid", "instant", "start_time", T, "end_time", T);
        Platform.row(db, "com.samsung.health.exercise", "datauuid", "open", "start_time", T);

        Map<String, JsonObject> records = fetch(null, "com.samsung.health.exercise");

        assertEquals(2, records.size());
        JsonObject run = records.get("run");
        assertEquals("Running", run.get("type").getAsString());
        assertEquals("90.5", number(run, "duration"));
        assertEquals("COUNT_TYPE_STRIDE", extra(run, "count_type"));
        assertEquals("Parkour", records.get("custom").get("type").getAsString());
    }

    @Test
    public void rowsAreSplitIntoNewAndUpdatedFilteredByUpdateTimeAndKeepTheirOffset() {
        // time_offset 19800000 ms is 5.5 hours, which the record shows as utc_offset "+05:30",
        // with its timestamp printed at that offset.
        Platform.row(db, "com.samsung.health.weight", "datauuid", "same", "weight", 70.0, "create_time", T, "update_time", T,
                "time_offset", 19800000);
        Platform.row(db, "com.samsung.health.weight", "datauuid", "later", "weight", 71.0, "create_time", T, "update_time", T + 5000);
        Platform.row(db, "com.samsung.health.weight", "datauuid", "old", "weight", 72.0, "create_time", T - 9000, "update_time", T - 9000);

        // Under the filter built from update_time and T, "old", updated 9000 ms before T, is left
        // out, while the rows updated at or after T come back.
        Map<String, JsonObject> records = fetch(com.d.a.a.a.d_2.c_2.a("update_time", T), "com.samsung.health.weight");

        assertEquals(2, records.size());
        // A row whose update_time equals its create_time gets no shealth_is_updated extra; a row
        // updated 5000 ms later gets "true".
        assertNull(extra(records.get("same"), "shealth_is_updated"));
        assertEquals("true", extra(records.get("later"), "shealth_is_updated"));
        assertEquals("+05:30", records.get("same").get("utc_offset").getAsString());
        assertTrue(records.get("same").get("timestamp").getAsString().startsWith("2023-11-14T22:13:20"));
    }

    @Test
    public void anotherDeviceBecomesTheSourceAndThisPhoneDoesNot() {
        // The watch row has local set to 0, which marks a device other than this phone.
        Platform.row(db, "device", "deviceuuid", "watch-uuid", "name", "Watch 4", "manufacturer", "Watch maker", "local", 0);
        Platform.row(db, "com.samsung.health.heart_rate", "datauuid", "watch", "heart_rate", 60.0,
                "deviceuuid", "watch-uuid", "pkg_name", "com.example.tracker", "comment", "after a run");
        Platform.row(db, "com.samsung.health.heart_rate", "datauuid", "phone", "heart_rate", 61.0,
                "deviceuuid", Platform.PHONE, "pkg_name", "com.example.tracker");

        Map<String, JsonObject> records = fetch(null, "com.samsung.health.heart_rate");

        // A row from another device gives its manufacturer as original_source and its name as
        // device, and its comment goes to extras.
        assertEquals("Watch maker", records.get("watch").get("original_source").getAsString());
        assertEquals("Watch 4", records.get("watch").get("device").getAsString());
        assertEquals("after a run", extra(records.get("watch"), "comment"));
        // A row from this phone uses pkg_name for both fields instead.
        assertEquals("com.example.tracker", records.get("phone").get("original_source").getAsString());
        assertEquals("com.example.tracker", records.get("phone").get("device").getAsString());
    }
}
