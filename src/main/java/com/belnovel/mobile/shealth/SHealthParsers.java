/*
 * Converts rows read through an Android Cursor into the app's Measurement model objects, with one
 * anonymous SHealthRecordParser per data type name. The static block registers each parser in
 * PARSERS under its type string; parseRecord looks a type up there and hands the source and device
 * manager to that parser's parseCursor. Each toRecord either creates a new model object or fills
 * the one passed in, copying columns that are present into typed setters or into the record's
 * extras map, so data from one row can be added onto a record built from another. Two pairs of
 * parsers depend on this through extras: food intake writes an amount that food info multiplies
 * its nutrients by, and sleep stage writes a stage that sleep uses to assign its total.
 * SUMMARY_TYPES names the two types that the buildSummary overrides target.
 */
package com.belnovel.mobile.shealth;

import android.database.Cursor;

import com.belnovel.mobile.model.Biometrics;
import com.belnovel.mobile.model.Diabetes;
import com.belnovel.mobile.model.Fitness;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.model.Nutrition;
import com.belnovel.mobile.model.Routine;
import com.belnovel.mobile.model.Sleep;
import com.belnovel.mobile.model.Units;
import com.belnovel.mobile.model.Weight;
import com.belnovel.util.DateFormats;
import com.belnovel.util.Logger;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds only static state, built once when the class initializes. Static initializers run in
 * textual order and the static block comes after every parser field, so each value it puts in
 * PARSERS is already assigned; moving the block above the fields would store nulls.
 */
class SHealthParsers {
    //----------------------------------------------------------------------------------------------
    // Maps
    //----------------------------------------------------------------------------------------------
    static final Map<String, SHealthRecordParser> PARSERS = new HashMap<>();
    /**
     * Shared by every parser in this class; each field that is found is logged at info level with
     * its raw column value.
     */
    static final Logger LOGGER = new Logger(true);
    /**
     * Holds the two type names that the buildSummary overrides in this class target: food_info
     * from FOOD_INTAKE_PARSER and sleep_stage from SLEEP_PARSER. Nothing in this class reads it;
     * it is package-visible.
     */
    static final HashSet<String> SUMMARY_TYPES = new HashSet<>();

    //----------------------------------------------------------------------------------------------
    // Prep Variables
    //----------------------------------------------------------------------------------------------

    static final SHealthRecordParser NULL_PARSER = new SHealthRecordParser() {

        // Returns null for every cursor and leaves any passed record untouched. The static block
        // does not register it, so parseRecord never reaches it through PARSERS.
        @Override
        public Measurement toRecord(Cursor cursor, Measurement measurement) {
            return null;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Diabetes - Glucose
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser GLUCOSE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Diabetes record from one glucose row. The passed record must be null
        // or a Diabetes; any other Measurement type fails the cast with a ClassCastException.
        // Every field is optional: a null decimal, a null date or an unlisted code leaves that
        // part of the record as it was.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Diabetes measurement;
            if (record == null) {
                measurement = new Diabetes();
            } else {
                measurement = (Diabetes) record;
            }
            //Blood Glucose
            BigDecimal glucose = getDecimal(c, "glucose");
            // A null glucose leaves any glucose value already on a passed record in place.
            if (glucose != null) {
                //Units as MMOL/L. No conversion is done
                measurement.setBloodGlucose(glucose, Units.GlucoseUnit.MMOLL);
                LOGGER.info("Samsung Health Glucose found! " + glucose);
            }
            //Meal Time
            DateFormat df = DateFormats.createPosixUtcFormat();
            Date mealTime = getDate(c, "meal_time");
            if (mealTime != null) {
                measurement.getExtras().put("meal_time", df.format(mealTime));
            }
            //Meal Type
            String mealType = null;
            // Each listed meal code writes a text label to extras, and every code except 80012
            // also sets a MealRelation; for example 80005 gives MEAL_TYPE_BEFORE_LUNCH and BEFORE.
            // 80012 stores only the GENERAL label with no relation. A code with no case sets
            // neither, so a relation already on a passed record survives.
            switch (getInt(c, "meal_type")) {
                case 80001:
                    mealType = "MEAL_TYPE_FASTING";
                    measurement.setMealRelation(Diabetes.MealRelation.FASTING);
                    break;
                case 80002:
                    mealType = "MEAL_TYPE_AFTER_MEAL";
                    measurement.setMealRelation(Diabetes.MealRelation.AFTER);
                    break;
                case 80003:
                    mealType = "MEAL_TYPE_BEFORE_BREAKFAST";
                    measurement.setMealRelation(Diabetes.MealRelation.BEFORE);
                    break;
                case 80004:
                    mealType = "MEAL_TYPE_AFTER_BREAKFAST";
                    measurement.setMealRelation(Diabetes.MealRelation.AFTER);
                    break;
                case 80005:
                    mealType = "MEAL_TYPE_BEFORE_LUNCH";
                    measurement.setMealRelation(Diabetes.MealRelation.BEFORE);
                    break;
                case 80006:
                    mealType = "MEAL_TYPE_AFTER_LUNCH";
                    measurement.setMealRelation(Diabetes.MealRelation.AFTER);
                    break;
                case 80007:
                    mealType = "MEAL_TYPE_BEFORE_DINNER";
                    measurement.setMealRelation(Diabetes.MealRelation.BEFORE);
                    break;
                case 80008:
                    mealType = "MEAL_TYPE_AFTER_DINNER";
                    measurement.setMealRelation(Diabetes.MealRelation.AFTER);
                    break;
                case 80010:
                    mealType = "MEAL_TYPE_AFTER_SNACK";
                    measurement.setMealRelation(Diabetes.MealRelation.AFTER);
                    break;
                case 80011:
                    mealType = "MEAL_TYPE_BEFORE_MEAL";
                    measurement.setMealRelation(Diabetes.MealRelation.BEFORE);
                    break;
                case 80012:
                    mealType = "MEAL_TYPE_GENERAL";
                    break;
            }
            if (mealType != null) {
                measurement.getExtras().put("meal_type", mealType);
                LOGGER.info("Samsung Health Meal Type found! " + mealType);
            }
            //Measurement Types
            String measurementType = null;
            // Measurement type and sample source codes only produce extras labels. Here -1 has its
            // own case and is stored as a NOT_DEFINED label, unlike the meal codes above. Both
            // switches use 90001 and 90002, but each reads its own column, so the same number
            // yields a different label in each.
            switch (getInt(c, "measurement_type")) {
                case 90001:
                    measurementType = "MEASUREMENT_TYPE_WHOLE_BLOOD";
                    break;
                case 90002:
                    measurementType = "MEASUREMENT_TYPE_PLASMA";
                    break;
                case 90003:
                    measurementType = "MEASUREMENT_TYPE_SERUM";
                    break;
                case -1:
                    measurementType = "MEASUREMENT_TYPE_NOT_DEFINED";
                    break;
            }
            if (measurementType != null) {
                measurement.getExtras().put("measurement_type", measurementType);
                LOGGER.info("Samsung Health Measurement Type found! " + measurementType);
            }
            //Sample Source Type
            String sampleSourceType = null;
            switch (getInt(c, "sample_source_type")) {
                case 90001:
                    sampleSourceType = "SAMPLE_SOURCE_TYPE_VENOUS";
                    break;
                case 90002:
                    sampleSourceType = "SAMPLE_SOURCE_TYPE_CAPILLARY";
                    break;
                case -1:
                    sampleSourceType = "SAMPLE_SOURCE_TYPE_NOT_DEFINED";
                    break;
            }
            if (sampleSourceType != null) {
                measurement.getExtras().put("sample_source_type", sampleSourceType);
                LOGGER.info("Samsung Health Sample Source Type found! " + sampleSourceType);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Biometrics - Blood Pressure
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser BLOOD_PRESSURE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Biometrics record from a blood pressure row; the record must be null
        // or a Biometrics, or the cast throws. Systolic and diastolic go to typed setters, the
        // mean goes to extras as a decimal string, and the pulse is stored as the resting heart
        // rate.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Biometrics measurement;
            if (record == null) {
                measurement = new Biometrics();
            } else {
                measurement = (Biometrics) record;
            }

            BigDecimal systolic = getDecimal(c, "systolic");
            if (systolic != null) {
                measurement.setSystolic(systolic);
                LOGGER.info("Samsung Health Systolic found! " + systolic);
            }

            BigDecimal diastolic = getDecimal(c, "diastolic");
            if (diastolic != null) {
                measurement.setDiastolic(diastolic);
                LOGGER.info("Samsung Health Diastolic found! " + diastolic);
            }
            BigDecimal mean = getDecimal(c, "mean");
            if (mean != null) {
                measurement.getExtras().put("mean", mean.toString());
                LOGGER.info("Samsung Health Mean found! " + mean);
            }
            // Integer columns use a range check instead of a null check: only values of 0 or more
            // are stored. A pulse of -1 leaves the heart rate as it was, while a pulse of 72
            // becomes a resting heart rate of 72.
            int pulse = getInt(c, "pulse");
            if (pulse > -1) {
                measurement.setRestingHeartrate(new BigDecimal(pulse));
                LOGGER.info("Samsung Health Pulse found! " + pulse);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Biometrics - Body Temperature
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser TEMPERATURE_PARSER = new SHealthRecordParser() {

        // Copies only the temperature column onto a Biometrics record; no unit is attached or
        // converted in this code.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Biometrics measurement;
            if (record == null) {
                measurement = new Biometrics();
            } else {
                measurement = (Biometrics) record;
            }

            BigDecimal temperature = getDecimal(c, "temperature");
            if (temperature != null) {
                measurement.setTemperature(temperature);
                LOGGER.info("Samsung Health Temperature found! " + temperature);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Nutrition - Caffeine
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser CAFFEINE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Nutrition record from a caffeine row. The amount goes under the extras
        // key caffeine, not amount, so it never becomes the multiplier that FOOD_INFO_PARSER reads
        // from extras. unit_amount shares its key with WATER_PARSER, so a record passed through
        // both keeps whichever value was written last.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Nutrition measurement;
            if (record == null) {
                measurement = new Nutrition();
            } else {
                measurement = (Nutrition) record;
            }

            BigDecimal amount = getDecimal(c, "amount");
            if (amount != null) {
                measurement.getExtras().put("caffeine", amount.toString());
                LOGGER.info("Samsung Health Caffeine Intake Amount found! " + amount);
            }
            BigDecimal unitAmount = getDecimal(c, "unit_amount");
            if (unitAmount != null) {
                measurement.getExtras().put("unit_amount", unitAmount.toString());
                LOGGER.info("Samsung Health Caffeine Intake Unit Amount found! " + unitAmount);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Fitness - Exercise
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser EXERCISE_PARSER = new SHealthRecordParser() {

        // Unlike the other parsers, this one can return null even when a record is passed in. Both
        // time checks run before the record is cast, so a row without an end time, without a start
        // time, or with equal start and end times yields null, and the passed record is not
        // returned.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            //Get end time
            Date endTimeObject = getDate(c, "end_time");
            //No end Time, it's not an activity
            if (endTimeObject == null) {
                return null;
            } else {
                LOGGER.info("Samsung Health End Time found! " + endTimeObject.toString());
            }
            //Get start time
            Date startTimeObject = getDate(c, "start_time");
            //No start Time or start = end, it's not an activity
            if ((startTimeObject == null) || (startTimeObject.equals(endTimeObject))) {
                return null;
            } else {
                LOGGER.info("Samsung Health Start Time found! " + startTimeObject.toString());
            }
            // The record must be null or a Fitness. Only the start time is stored on it; the end
            // time is used only by the checks above.
            Fitness measurement;
            if (record == null) {
                measurement = new Fitness();
            } else {
                measurement = (Fitness) record;
            }
            measurement.setStartTime(startTimeObject);
            //Altitude Gain
            BigDecimal altitudeGain = getDecimal(c, "altitude_gain");
            // From here every column is optional. A present decimal is either set on a typed field
            // (calorie, distance, duration) or stored in extras as its toString form, which keeps
            // its scale, so 12.50 is stored as 12.50.
            if (altitudeGain != null) {
                measurement.getExtras().put("altitude_gain", altitudeGain.toString());
                LOGGER.info("Samsung Altitude Gain found! " + altitudeGain);
            }
            // Altitude Loss
            BigDecimal altitudeLoss = getDecimal(c, "altitude_loss");
            if (altitudeLoss != null) {
                measurement.getExtras().put("altitude_loss", altitudeLoss.toString());
                LOGGER.info("Samsung Altitude Loss found! " + altitudeLoss);
            }
            //Calories
            BigDecimal calorie = getDecimal(c, "calorie");
            if (calorie != null) {
                measurement.setCalories(calorie);
                LOGGER.info("Samsung Calorie found! " + calorie);
            }
            // Count
            int count = getInt(c, "count");
            if (count > -1) {
                measurement.getExtras().put("count", "" + count);
                LOGGER.info("Samsung Count found! " + count);
            }
            // Count Type
            String countType = null;
            // Only the three listed count codes produce a label; any other value, including -1,
            // leaves count_type absent from extras.
            switch (getInt(c, "count_type")) {
                case 30001:
                    countType = "COUNT_TYPE_STRIDE";
                    break;
                case 30002:
                    countType = "COUNT_TYPE_STROKE";
                    break;
                case 30003:
                    countType = "COUNT_TYPE_SWING";
                    break;
            }
            if (countType != null) {
                measurement.getExtras().put("count_type", countType);
                LOGGER.info("Samsung Health Count Type found! " + countType);
            }
            BigDecimal declineDistance = getDecimal(c, "decline_distance");
            if (declineDistance != null) {
                measurement.getExtras().put("decline_distance", declineDistance.toString());
                LOGGER.info("Samsung Health Decline Distance found! " + declineDistance);
            }
            //Distance
            BigDecimal distance = getDecimal(c, "distance");
            if (distance != null) {
                measurement.setDistance(distance);
                LOGGER.info("Samsung Health Distance found! " + distance);
            }
            //Duration
            BigDecimal duration = getDecimal(c, "duration");
            if (duration != null) {
                // movePointLeft(3) divides by 1000 by shifting the decimal point and keeps every
                // digit: a duration of 1800000 becomes 1800.000. The unshifted value is what gets
                // logged.
                measurement.setDuration(duration.movePointLeft(3));
                LOGGER.info("Samsung Health Duration found! " + duration);
            }
            //Activity Type
            int typeInt = getInt(c, "exercise_type");
            // Picks the exercise type in order of preference. A non-null exercise_custom_type wins
            // outright, whatever the code; otherwise the label from ActivityType.fromCode is used
            // unless the lookup gave null or CUSTOM_TYPE; otherwise the code is only logged and
            // any type already on a passed record stays. For example, a custom type of Yoga stores
            // Yoga.
            ActivityType type = ActivityType.fromCode(typeInt);
            String customType = getString(c, "exercise_custom_type");
            if (customType != null) {
                measurement.setType(customType);
                LOGGER.info("Samsung Health Custom Exercise Type found! " + customType);
            } else if (type != null && type != ActivityType.CUSTOM_TYPE) {
                measurement.setType(type.label);
                LOGGER.info("Samsung Health Exercise type found! Mapping: " + typeInt + " to: " + type.label);
            } else {
                LOGGER.info("Unable to parse exercise type: " + typeInt);
            }
            //Incline Distance
            BigDecimal inclineDistance = getDecimal(c, "incline_distance");
            if (inclineDistance != null) {
                measurement.getExtras().put("incline_distance", inclineDistance.toString());
                LOGGER.info("Samsung Health Incline Distance found! " + inclineDistance);
            }
            //Max Altitude
            BigDecimal maxAltitude = getDecimal(c, "max_altitude");
            if (maxAltitude != null) {
                measurement.getExtras().put("max_altitude", maxAltitude.toString());
                LOGGER.info("Samsung Health Max Altitude found! " + maxAltitude);
            }
            //Max Cadence
            BigDecimal maxCadence = getDecimal(c, "max_cadence");
            if (maxCadence != null) {
                measurement.getExtras().put("max_cadence", maxCadence.toString());
                LOGGER.info("Samsung Health Max Cadence found! " + maxCadence);
            }
            //Max Caloric Burn Rate
            BigDecimal maxCaloricBurnRate = getDecimal(c, "max_caloricburn_rate");
            // The extras key differs from the column name: max_caloricburn_rate is stored as
            // max_caloric_burn_rate, and the mean rate below is renamed the same way.
            if (maxCaloricBurnRate != null) {
                measurement.getExtras().put("max_caloric_burn_rate", maxCaloricBurnRate.toString());
                LOGGER.info("Samsung Health Max Caloric Burn Rate found! " + maxCaloricBurnRate);
            }
            //Max Heart Rate
            BigDecimal maxHeartRate = getDecimal(c, "max_heart_rate");
            if (maxHeartRate != null) {
                measurement.getExtras().put("max_heart_rate", maxHeartRate.toString());
                LOGGER.info("Samsung Health Max Heart Rate found! " + maxHeartRate);
            }
            //Max Power
            BigDecimal maxPower = getDecimal(c, "max_power");
            if (maxPower != null) {
                measurement.getExtras().put("max_power", maxPower.toString());
                LOGGER.info("Samsung Health Max Power found! " + maxPower);
            }
            //Max Speed
            BigDecimal maxSpeed = getDecimal(c, "max_speed");
            if (maxSpeed != null) {
                measurement.getExtras().put("max_speed", maxSpeed.toString());
                LOGGER.info("Samsung Health Max Speed found! " + maxSpeed);
            }
            //Mean Cadence
            BigDecimal meanCadence = getDecimal(c, "mean_cadence");
            if (meanCadence != null) {
                measurement.getExtras().put("mean_cadence", meanCadence.toString());
                LOGGER.info("Samsung Health Mean Cadence found! " + meanCadence);
            }
            //Mean Caloric Burn Rate
            BigDecimal meanCaloricBurnRate = getDecimal(c, "mean_caloricburn_rate");
            if (meanCaloricBurnRate != null) {
                measurement.getExtras().put("mean_caloric_burn_rate", meanCaloricBurnRate.toString());
                LOGGER.info("Samsung Health Mean Caloric Burn Rate found! " + meanCaloricBurnRate);
            }
            //Mean Heart Rate
            BigDecimal meanHeartRate = getDecimal(c, "mean_heart_rate");
            if (meanHeartRate != null) {
                measurement.getExtras().put("mean_heart_rate", meanHeartRate.toString());
                LOGGER.info("Samsung Health Mean Heart Rate found! " + meanHeartRate);
            }
            //Mean Power
            BigDecimal meanPower = getDecimal(c, "mean_power");
            if (meanPower != null) {
                measurement.getExtras().put("mean_power", meanPower.toString());
                LOGGER.info("Samsung Health Mean Power found! " + meanPower);
            }
            //Mean RPM
            BigDecimal meanRpm = getDecimal(c, "mean_rpm");
            if (meanRpm != null) {
                measurement.getExtras().put("mean_rpm", meanRpm.toString());
                LOGGER.info("Samsung Health Mean RPM found! " + meanRpm);
            }
            //Mean Speed
            BigDecimal meanSpeed = getDecimal(c, "mean_speed");
            if (meanSpeed != null) {
                measurement.getExtras().put("mean_speed", meanSpeed.toString());
                LOGGER.info("Samsung Health Mean Speed found! " + meanSpeed);
            }
            //Min Altitude
            BigDecimal minAltitude = getDecimal(c, "min_altitude");
            if (minAltitude != null) {
                measurement.getExtras().put("min_altitude", minAltitude.toString());
                LOGGER.info("Samsung Health Min Altitude found! " + minAltitude);
            }
            //Min Heart Rate
            BigDecimal minHeartRate = getDecimal(c, "min_heart_rate");
            if (minHeartRate != null) {
                measurement.getExtras().put("min_heart_rate", minHeartRate.toString());
                LOGGER.info("Samsung Health Min Heart Rate found! " + minHeartRate);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Nutrition - Food Information
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser FOOD_INFO_PARSER = new SHealthRecordParser() {

        // Builds or fills a Nutrition record from a food info row; the record must be null or a
        // Nutrition. Nutrient values are multiplied by the amount found in the record's extras,
        // such as the one FOOD_INTAKE_PARSER writes, so the stored values cover the whole amount
        // eaten rather than one unit.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Nutrition measurement;
            if (record == null) {
                measurement = new Nutrition();
            } else {
                measurement = (Nutrition) record;
            }
            //Provider Food ID
            String providerFoodId = getString(c, "provider_food_id");
            // Text fields such as the food id and provider are copied as they are and are never
            // scaled.
            if (providerFoodId != null) {
                measurement.getExtras().put("provider_food_id", providerFoodId);
                LOGGER.info("Samsung Health Provider Food ID found! " + providerFoodId);
            }
            //Info Provider
            String infoProvider = getString(c, "info_provider");
            if (infoProvider != null) {
                measurement.getExtras().put("info_provider", infoProvider);
                LOGGER.info("Samsung Health Info Provider found! " + infoProvider);
            }
            //Get the amount of the meal that was eaten
            Object mealAmountObj = measurement.getExtras().get("amount");
            // The amount is read back from extras and must be a decimal string, which is how
            // FOOD_INTAKE_PARSER stores it. Another object type there fails the cast, and a
            // non-numeric string makes the BigDecimal constructor throw NumberFormatException.
            // With no amount the factor is 1: calcium 50 with amount 2 is stored as 100, and with
            // no amount as 50.
            BigDecimal amount = new BigDecimal((mealAmountObj != null ? (String) mealAmountObj : "1"));
            //Calcium
            BigDecimal calcium = getDecimal(c, "calcium");
            if (calcium != null) {
                measurement.getExtras().put("calcium", calcium.multiply(amount).toString());
                // Log lines show the per-unit column value, not the multiplied value that was
                // stored.
                LOGGER.info("Samsung Health Calcium found! " + calcium);
            }
            //Calories
            //Only use these calories if none are set yet or they are zero
            if (measurement.getCalories() == null || measurement.getCalories().equals(BigDecimal.ZERO)) {
                BigDecimal calories = getDecimal(c, "calorie");
                if (calories != null) {
                    measurement.setCalories(calories.multiply(amount));
                    LOGGER.info("Samsung Health Calories found! " + calories);
                }
            }
            //Carbohydrates
            BigDecimal carbohydrates = getDecimal(c, "carbohydrate");
            if (carbohydrates != null) {
                measurement.setCarbohydrates(carbohydrates.multiply(amount));
                LOGGER.info("Samsung Health Carbohydrates found! " + carbohydrates);
            }
            //Cholesterol
            BigDecimal cholesterol = getDecimal(c, "cholesterol");
            if (cholesterol != null) {
                measurement.getExtras().put("cholesterol", cholesterol.multiply(amount).toString());
                LOGGER.info("Samsung Health Cholesterol found! " + cholesterol);
            }
            //Default Number of Serving Unit
            int default_number_of_serving_unit = getInt(c, "default_number_of_serving_unit");
            // Serving fields, like unit_count_per_calorie further down, are copied without the
            // amount factor, unlike the nutrient values.
            if (default_number_of_serving_unit > -1) {
                measurement.getExtras().put("default_number_of_serving_unit", "" + default_number_of_serving_unit);
                LOGGER.info("Samsung Health Default Number of Serving Unit found! " + default_number_of_serving_unit);
            }
            //Description
            String description = getString(c, "description");
            if (description != null) {
                measurement.getExtras().put("description", description);
                LOGGER.info("Samsung Health Food Description found! " + description);
            }
            //Fiber
            BigDecimal fiber = getDecimal(c, "dietary_fiber");
            if (fiber != null) {
                measurement.setFiber(fiber.multiply(amount));
                LOGGER.info("Samsung Health Fiber found! " + fiber);
            }
            //Iron
            BigDecimal iron = getDecimal(c, "iron");
            if (iron != null) {
                measurement.getExtras().put("iron", iron.multiply(amount).toString());
                LOGGER.info("Samsung Health Iron found! " + iron);
            }
            //Metric Serving Amount
            int metricServingAmount = getInt(c, "metric_serving_amount");
            if (metricServingAmount > -1) {
                measurement.getExtras().put("metric_serving_amount", "" + metricServingAmount);
                LOGGER.info("Samsung Health Metric Serving Amount found! " + metricServingAmount);
            }
            //Metric Serving Unit
            String metricServingUnit = getString(c, "metric_serving_unit");
            if (metricServingUnit != null) {
                measurement.getExtras().put("metric_serving_unit", metricServingUnit);
                LOGGER.info("Samsung Health Metric Serving Unit found! " + metricServingUnit);
            }
            //Monounsaturated Fat
            BigDecimal monounsaturatedFat = getDecimal(c, "monosaturated_fat");
            // The columns are read as monosaturated_fat and polysaturated_fat, as written, but the
            // values are stored under the keys monounsaturated_fat and polyunsaturated_fat.
            if (monounsaturatedFat != null) {
                measurement.getExtras().put("monounsaturated_fat", monounsaturatedFat.multiply(amount).toString());
                LOGGER.info("Samsung Health Metric Monounsaturated Fat found! " + monounsaturatedFat);
            }
            //Only get a meal name if one isn't provided
            if (measurement.getMeal() == null) {
                //Meal Name
                String mealName = getString(c, "name");
                // Because of the null check above, a meal name already set on the same record, for
                // example by FOOD_INTAKE_PARSER, takes precedence over the food's own name.
                if (mealName != null) {
                    measurement.setMeal(mealName);
                    LOGGER.info("Samsung Health Food Name found! " + mealName);
                }
            }
            //Polyunsaturated Fat
            BigDecimal polyunsaturatedFat = getDecimal(c, "polysaturated_fat");
            if (polyunsaturatedFat != null) {
                measurement.getExtras().put("polyunsaturated_fat", polyunsaturatedFat.multiply(amount).toString());
                LOGGER.info("Samsung Health Polyunsaturated Fat found! " + polyunsaturatedFat);
            }
            //Potassium
            BigDecimal potassium = getDecimal(c, "potassium");
            if (potassium != null) {
                measurement.getExtras().put("potassium", potassium.multiply(amount).toString());
                LOGGER.info("Samsung Health Potassium found! " + potassium);
            }
            //Protein
            BigDecimal protein = getDecimal(c, "protein");
            if (protein != null) {
                measurement.setProtein(protein.multiply(amount));
                LOGGER.info("Samsung Health Protein found! " + protein);
            }
            //Saturated Fat
            BigDecimal saturatedFat = getDecimal(c, "saturated_fat");
            if (saturatedFat != null) {
                measurement.getExtras().put("saturated_fat", saturatedFat.multiply(amount).toString());
                LOGGER.info("Samsung Health Saturated Fat found! " + saturatedFat);
            }
            //Serving Description
            String servingDescription = getString(c, "serving_description");
            if (servingDescription != null) {
                measurement.getExtras().put("serving_description", servingDescription);
                LOGGER.info("Samsung Health Serving Description found! " + servingDescription);
            }
            //Sodium
            BigDecimal sodium = getDecimal(c, "sodium");
            if (sodium != null) {
                measurement.setSodium(sodium.multiply(amount));
                LOGGER.info("Samsung Health Sodium found! " + sodium);
            }
            //Sugar
            BigDecimal sugar = getDecimal(c, "sugar");
            if (sugar != null) {
                measurement.getExtras().put("sugar", sugar.multiply(amount).toString());
                LOGGER.info("Samsung Health Sugar found! " + sugar);
            }
            //Total Fat
            BigDecimal totalFat = getDecimal(c, "total_fat");
            if (totalFat != null) {
                measurement.setFat(totalFat.multiply(amount));
                LOGGER.info("Samsung Health Total Fat found! " + totalFat);
            }
            //Trans Fat
            BigDecimal transFat = getDecimal(c, "trans_fat");
            if (transFat != null) {
                measurement.getExtras().put("trans_fat", transFat.multiply(amount).toString());
                LOGGER.info("Samsung Health Trans Fat found! " + transFat);
            }
            //Unit Count per Calorie
            BigDecimal unitCountCal = getDecimal(c, "unit_count_per_calorie");
            if (unitCountCal != null) {
                measurement.getExtras().put("unit_count_per_calorie", unitCountCal.toString());
                LOGGER.info("Samsung Health Unit Count per Calorie found! " + unitCountCal);
            }
            //Vitamin A
            BigDecimal vitaminA = getDecimal(c, "vitamin_a");
            if (vitaminA != null) {
                measurement.getExtras().put("vitamin_a", vitaminA.multiply(amount).toString());
                LOGGER.info("Samsung Health Vitamin A found! " + vitaminA);
            }
            //Vitamin C
            BigDecimal vitaminC = getDecimal(c, "vitamin_c");
            if (vitaminC != null) {
                measurement.getExtras().put("vitamin_c", vitaminC.multiply(amount).toString());
                LOGGER.info("Samsung Health Vitamin C found! " + vitaminC);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Nutrition - Food Intake
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser FOOD_INTAKE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Nutrition record from a food intake row. Calories are set whenever
        // present, overwriting any value on a passed record. The amount is written to extras as a
        // string, which is the form FOOD_INFO_PARSER later parses as its multiplier.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Nutrition measurement;
            if (record == null) {
                measurement = new Nutrition();
            } else {
                measurement = (Nutrition) record;
            }
            //Calories
            BigDecimal calories = getDecimal(c, "calorie");
            if (calories != null) {
                measurement.setCalories(calories);
                LOGGER.info("Samsung Health Calories found! " + calories);
            }
            //Meal Type
            String mealType = null;
            // These meal codes use their own 100001 to 100006 range, separate from the glucose
            // meal codes; only a label goes to extras and no MealRelation is set.
            switch (getInt(c, "meal_type")) {
                case 100001:
                    mealType = "MEAL_TYPE_BREAKFAST";
                    break;
                case 100002:
                    mealType = "MEAL_TYPE_LUNCH";
                    break;
                case 100003:
                    mealType = "MEAL_TYPE_DINNER";
                    break;
                case 100004:
                    mealType = "MEAL_TYPE_MORNING_SNACK";
                    break;
                case 100005:
                    mealType = "MEAL_TYPE_AFTERNOON_SNACK";
                    break;
                case 100006:
                    mealType = "MEAL_TYPE_EVENING_SNACK";
                    break;
            }
            if (mealType != null) {
                measurement.getExtras().put("meal_type", mealType);
                LOGGER.info("Samsung Health Meal Type found! " + mealType);
            }
            //Meal Name
            String name = getString(c, "name");
            if (name != null) {
                measurement.setMeal(name);
                LOGGER.info("Samsung Health Meal Name found! " + name);
            }
            //Amount
            BigDecimal amount = getDecimal(c, "amount");
            if (amount != null) {
                measurement.getExtras().put("amount", amount.toString());
                LOGGER.info("Samsung Health Meal Amount found! " + amount);
            }
            //Unit
            String unit = null;
            // The unit column is read as a string and matched against string codes, including "-1"
            // for NOT_DEFINED. The null check must stay, because a switch on a null String throws
            // NullPointerException.
            String unitId = getString(c, "unit");
            if (unitId != null) {
                switch (unitId) {
                    case "120001":
                        unit = "UNIT_TYPE_DEFAULT";
                        break;
                    case "120002":
                        unit = "UNIT_TYPE_GRAM";
                        break;
                    case "120003":
                        unit = "UNIT_TYPE_OUNCE";
                        break;
                    case "120004":
                        unit = "UNIT_TYPE_KILOCALORIE";
                        break;
                    case "-1":
                        unit = "UNIT_TYPE_NOT_DEFINED";
                        break;
                }
            }
            if (unit != null) {
                measurement.getExtras().put("unit", unit);
                LOGGER.info("Samsung Health Unit found! " + unit);
            }
            return measurement;
        }

        // Uses this row's food_info_id to build the result from the food_info type name and a
        // filter of datauuid equal to that id; food_info is one of the two names in SUMMARY_TYPES.
        // Returns null when the row has no food_info_id.
        @Override
        public com.d.a.a.a.d_2.d_3 buildSummary(String source, Cursor c) {
            String nutritionId = getString(c, "food_info_id");
            if (nutritionId != null) {
                LOGGER.info("Samsung Health Food Info ID found! " + nutritionId);
                com.d.a.a.a.d_2.c_2 filter = com.d.a.a.a.d_2.c_2.a("datauuid", nutritionId);
                return new com.d.a.a.a.d_2.d_3.a_2()
                        .a("com.samsung.health.food_info")
                        .a(filter)
                        .a();
            } else {
                return null;
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    // Diabetes - HbA1c
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser HBA1C_PARSER = new SHealthRecordParser() {

        // Builds or fills a Diabetes record from an HbA1c row; only the hba1c column is copied,
        // and the record must be null or a Diabetes.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Diabetes measurement;
            if (record == null) {
                measurement = new Diabetes();
            } else {
                measurement = (Diabetes) record;
            }

            BigDecimal hba1c = getDecimal(c, "hba1c");
            if (hba1c != null) {
                measurement.setHba1c(hba1c);
                LOGGER.info("Samsung Health HbA1c found! " + hba1c);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Biometrics Heart Rate
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser HEART_RATE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Biometrics record from a heart rate row. The rate goes to the same
        // resting heart rate field that the blood pressure pulse and SPO2_PARSER write, so on a
        // record passed through several of these parsers the last value written stays. Beat counts
        // of 0 or more are stored in extras as strings.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Biometrics measurement;
            if (record == null) {
                measurement = new Biometrics();
            } else {
                measurement = (Biometrics) record;
            }

            BigDecimal heartRate = getDecimal(c, "heart_rate");
            if (heartRate != null) {
                measurement.setRestingHeartrate(heartRate);
                LOGGER.info("Samsung Health Heart Rate found! " + heartRate);
            }
            int heartBeatCount = getInt(c, "heart_beat_count");
            if (heartBeatCount > -1) {
                measurement.getExtras().put("heart_beat_count",
                        Integer.toString(heartBeatCount));
                LOGGER.info("Samsung Health Heart Beat Count found! " + heartBeatCount);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Biometrics Oxygen Saturation
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser SPO2_PARSER = new SHealthRecordParser() {

        // Builds or fills a Biometrics record from an oxygen saturation row, copying spo2 and
        // heart_rate; a null heart rate leaves any existing resting heart rate alone.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Biometrics measurement;
            if (record == null) {
                measurement = new Biometrics();
            } else {
                measurement = (Biometrics) record;
            }

            BigDecimal spo2 = getDecimal(c, "spo2");
            if (spo2 != null) {
                measurement.setSpo2(spo2);
                LOGGER.info("Samsung Health SPo2 found! " + spo2);
            }
            BigDecimal heartRate = getDecimal(c, "heart_rate");
            if (heartRate != null) {
                measurement.setRestingHeartrate(heartRate);
                LOGGER.info("Samsung Health Heart Rate found!" + heartRate);
            }
            return measurement;
        }
    };


    //----------------------------------------------------------------------------------------------
    // Sleep - Sleep
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser SLEEP_PARSER = new SHealthRecordParser() {

        // Builds or fills a Sleep record from a sleep row. It computes the total from the start
        // and end time columns. When SLEEP_STAGE_PARSER has already put a stage into the same
        // record's extras, it also assigns that total to the matching stage field. The order
        // matters: the stage must be on the record before this runs, or only the total is set.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Sleep measurement;
            if (record == null) {
                measurement = new Sleep();
            } else {
                measurement = (Sleep) record;
            }

            long startTime = getLong(c, "start_time");
            long endTime = getLong(c, "end_time");
            // Both times must be 0 or more; if either is negative, nothing is computed and the
            // record is returned as it is.
            if (startTime > -1L && endTime > -1L) {
                //Total Sleep
                BigDecimal total = BigDecimal.valueOf(endTime)
                        .subtract(BigDecimal.valueOf(startTime))
                        .divide(BigDecimal.valueOf(1000L), 4);
                // The divide overload that takes an int rounding mode keeps the dividend's scale,
                // which is 0 for BigDecimal.valueOf(long), and 4 is BigDecimal.ROUND_HALF_UP. The
                // total is therefore a whole number rounded half up: start 0 and end 2500 give 3,
                // and start 0 and end 27000000 give 27000.
                measurement.setTotalSleep(total);
                //Check if Sleep Stage Information has given us a stage to add a breakdown to
                if (measurement.getExtras().containsKey("stage")) {
                    // valueOf throws IllegalArgumentException if the stored text is not a
                    // SleepStage constant name. SLEEP_STAGE_PARSER stores name() strings, so its
                    // values match. Only the four stages with a case below assign a field.
                    Sleep.SleepStage stage = Sleep.SleepStage.valueOf((String) measurement.getExtras().get("stage"));
                    switch (stage) {
                        case AWAKE:
                            measurement.setAwake(total);
                            break;
                        case DEEP:
                            measurement.setDeep(total);
                            break;
                        case LIGHT:
                            measurement.setLight(total);
                            break;
                        case REM:
                            measurement.setRem(total);
                            break;
                    }
                }
                LOGGER.info("Samsung Health Total Sleep found! " + total);
            }
            return measurement;
        }

        //Sleep Summary uses Sleep Stages as the sleep summary
        @Override
        public com.d.a.a.a.d_2.d_3 buildSummary(String source, Cursor c) {
            String summaryId = getString(c, "datauuid");
            if (summaryId != null) {
                LOGGER.info("Samsung Health Sleep ID found! " + summaryId);
                com.d.a.a.a.d_2.c_2 filter = com.d.a.a.a.d_2.c_2.a("sleep_id", summaryId);
                return new com.d.a.a.a.d_2.d_3.a_2()
                        .a("com.samsung.health.sleep_stage")
                        .a(filter)
                        .a();
            } else {
                return null;
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    // Sleep - Sleep Stages
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser SLEEP_STAGE_PARSER = new SHealthRecordParser() {

        // Builds or fills a Sleep record from a sleep stage row. It sets no durations itself; it
        // only stores the stage's SleepStage name in extras under stage, where SLEEP_PARSER reads
        // it. Example: code 40003 stores DEEP. Codes with no case store nothing, leaving any
        // earlier stage on the record.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Sleep measurement;
            if (record == null) {
                measurement = new Sleep();
            } else {
                measurement = (Sleep) record;
            }

            //Sleep Stage
            String sleepStage = null;
            switch (getInt(c, "stage")) {
                case 40001:
                    sleepStage = Sleep.SleepStage.AWAKE.name();
                    break;
                case 40002:
                    sleepStage = Sleep.SleepStage.LIGHT.name();
                    break;
                case 40003:
                    sleepStage = Sleep.SleepStage.DEEP.name();
                    break;
                case 40004:
                    sleepStage = Sleep.SleepStage.REM.name();
                    break;
            }
            //If sleep stage found, pass it in the Extras map
            if (sleepStage != null) {
                measurement.getExtras().put("stage", sleepStage);
                LOGGER.info("Samsung Health Sleep Stage found!" + sleepStage);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Fitness - Steps
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser STEP_PARSER = new SHealthRecordParser() {

        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Routine measurement;
            if (record == null) {
                measurement = new Routine();
            } else {
                measurement = (Routine) record;
            }

            //Step Count
            int count = getInt(c, "count");
            // Unlike the other integer fields, the count is stored without a range check, so
            // whatever getInt returns becomes the step total.
            measurement.setSteps(new BigDecimal(count));
            LOGGER.info("Samsung Health Step Count found! " + count);
            //Calories Burned
            BigDecimal caloriesBurned = getDecimal(c, "calorie");
            if (caloriesBurned != null) {
                measurement.setCaloriesBurned(caloriesBurned);
                LOGGER.info("Samsung Health Calories found! " + caloriesBurned);
            }
            //Distance Walked
            BigDecimal distanceWalked = getDecimal(c, "distance");
            if (distanceWalked != null) {
                measurement.setDistance(distanceWalked);
                LOGGER.info("Samsung Health Distance found! " + distanceWalked);
            }
            //Walking Speed
            BigDecimal speed = getDecimal(c, "speed");
            if (speed != null) {
                measurement.getExtras().put("speed", speed.toString());
                LOGGER.info("Samsung Health Speed found! " + speed);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // UV Exposure
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser UV_PARSER = new SHealthRecordParser() {

        // Builds or fills a Biometrics record from a UV exposure row. All three values go only to
        // extras as decimal strings, and no typed setter is used.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Biometrics measurement;
            if (record == null) {
                measurement = new Biometrics();
            } else {
                measurement = (Biometrics) record;
            }
            //UV Index
            BigDecimal uvIndex = getDecimal(c, "uv_index");
            if (uvIndex != null) {
                measurement.getExtras().put("uv_index", uvIndex.toString());
                LOGGER.info("Samsung Health UV Index found! " + uvIndex);
            }
            //Altitude
            BigDecimal altitude = getDecimal(c, "altitude");
            if (altitude != null) {
                measurement.getExtras().put("altitude", altitude.toString());
                LOGGER.info("Samsung Health Altitude found! " + altitude);
            }
            //Accuracy
            BigDecimal accuracy = getDecimal(c, "accuracy");
            if (accuracy != null) {
                measurement.getExtras().put("accuracy", accuracy.toString());
                LOGGER.info("Samsung Health Accuracy found! " + accuracy);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Nutrition - Water
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser WATER_PARSER = new SHealthRecordParser() {

        // Builds or fills a Nutrition record from a water intake row. The amount goes to the typed
        // water field, while unit_amount goes to extras under the same key CAFFEINE_PARSER uses.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Nutrition measurement;
            if (record == null) {
                measurement = new Nutrition();
            } else {
                measurement = (Nutrition) record;
            }
            //Water Intake Unit Amount
            BigDecimal unitAmount = getDecimal(c, "unit_amount");
            if (unitAmount != null) {
                measurement.getExtras().put("unit_amount", unitAmount.toString());
                LOGGER.info("Samsung Health Water Intake Unit Amount found! " + unitAmount);
            }
            //Water Intake Amount
            BigDecimal amount = getDecimal(c, "amount");
            if (amount != null) {
                measurement.setWater(amount);
                LOGGER.info("Samsung Health Water Intake Amount found! " + amount);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Weight - Weight
    //----------------------------------------------------------------------------------------------
    static final SHealthRecordParser WEIGHT_PARSER = new SHealthRecordParser() {

        // Builds or fills a Weight record from a weight row; the record must be null or a Weight.
        // Weight, height and body fat use typed setters, while skeletal muscle, muscle mass and
        // basal metabolic rate are kept only as extras strings. Only weight is given a unit.
        @Override
        public Measurement toRecord(Cursor c, Measurement record) {
            Weight measurement;
            if (record == null) {
                measurement = new Weight();
            } else {
                measurement = (Weight) record;
            }
            //Total Body Weight
            BigDecimal weight = getDecimal(c, "weight");
            if (weight != null) {
                //Passed along as kilograms without conversion
                measurement.setWeight(weight, Units.WeightUnit.Kilograms);
                LOGGER.info("Samsung Health Weight found! " + weight);
            }
            //Height
            BigDecimal height = getDecimal(c, "height");
            if (height != null) {
                measurement.setHeight(height);
                LOGGER.info("Samsung Health Height found! " + height);
            }
            //Body Fat
            BigDecimal fat = getDecimal(c, "body_fat");
            if (fat != null) {
                // The body fat column is passed to setFatPercent as it is, with no scaling in this
                // code.
                measurement.setFatPercent(fat);
                LOGGER.info("Samsung Health Body Fat found! " + fat);
            }
            //Lean Mass (Skeletal Muscle)
            BigDecimal skeletalMuscle = getDecimal(c, "skeletal_muscle");
            if (skeletalMuscle != null) {
                measurement.getExtras().put("skeletal_muscle", skeletalMuscle.toString());
                LOGGER.info("Samsung Health Skeletal Muscle found! " + skeletalMuscle);
            }
            //Muscle Mass
            BigDecimal muscle = getDecimal(c, "muscle_mass");
            if (muscle != null) {
                measurement.getExtras().put("muscle_mass", muscle.toString());
                LOGGER.info("Samsung Health Muscle Mass found! " + muscle);
            }
            //BMR
            BigDecimal bmr = getDecimal(c, "basal_metabolic_rate");
            if (bmr != null) {
                measurement.getExtras().put("basal_metabolic_rate", bmr.toString());
                LOGGER.info("Samsung Health Basal Metabolic Rate found! " + bmr);
            }
            return measurement;
        }
    };

    //----------------------------------------------------------------------------------------------
    // Static Data Initialization
    //----------------------------------------------------------------------------------------------
    static {
        //Measurement Types
        PARSERS.put("com.samsung.health.blood_glucose", GLUCOSE_PARSER);
        // Keys are the full type name strings that parseRecord receives, and the lookup is exact.
        // The step key alone uses a different package prefix from the others, so callers must pass
        // it in that spelling.
        PARSERS.put("com.samsung.health.blood_pressure", BLOOD_PRESSURE_PARSER);
        PARSERS.put("com.samsung.health.body_temperature", TEMPERATURE_PARSER);
        PARSERS.put("com.samsung.health.caffeine_intake", CAFFEINE_PARSER);
        PARSERS.put("com.samsung.health.exercise", EXERCISE_PARSER);
        PARSERS.put("com.samsung.health.food_info", FOOD_INFO_PARSER);
        PARSERS.put("com.samsung.health.food_intake", FOOD_INTAKE_PARSER);
        PARSERS.put("com.samsung.health.hba1c", HBA1C_PARSER);
        PARSERS.put("com.samsung.health.heart_rate", HEART_RATE_PARSER);
        PARSERS.put("com.samsung.health.oxygen_saturation", SPO2_PARSER);
        PARSERS.put("com.samsung.health.sleep", SLEEP_PARSER);
        PARSERS.put("com.samsung.health.sleep_stage", SLEEP_STAGE_PARSER);
        PARSERS.put("com.samsung.health.uv_exposure", UV_PARSER);
        PARSERS.put("com.samsung.health.water_intake", WATER_PARSER);
        PARSERS.put("com.samsung.health.weight", WEIGHT_PARSER);
        PARSERS.put("com.samsung.shealth.step_daily_trend", STEP_PARSER);

        //Summaries
        SUMMARY_TYPES.add("com.samsung.health.food_info");
        // Only the types that the buildSummary overrides target are listed here. food_info and
        // sleep_stage also keep their own parsers in PARSERS, so their rows can still be turned
        // into records.
        SUMMARY_TYPES.add("com.samsung.health.sleep_stage");
    }

    //----------------------------------------------------------------------------------------------
    // Main Logic
    //----------------------------------------------------------------------------------------------
    static SHealthRecordParser.RecordResult parseRecord(com.d.a.a.a.d_2.e source, String type, com.d.a.a.a.h deviceManager) {
        // The type must be one of the sixteen keys registered above. Any other value, including
        // null, which a HashMap lookup returns no parser for, is logged and rejected with
        // IllegalArgumentException instead of falling back to NULL_PARSER.
        SHealthRecordParser parser = PARSERS.get(type);
        if(parser == null) {
            LOGGER.warn("Unable to parse Samsung Health data type: " + type);
            throw new IllegalArgumentException("SHealth Data Parser cannot be null");
        }
        // Parsing of the cursor itself is done by the parser's own parseCursor, with the device
        // manager passed through unchanged.
        return parser.parseCursor(source, deviceManager);
    }
}
