/*
 * Groups the unit enums used by the models. The weight and glucose units convert values with
 * BigDecimal through one base unit, kilograms or mg/dL, and each unit prints as its symbol while
 * Gson writes its @SerializedName. TemperatureUnit has symbols only, with no conversion.
 */
package com.belnovel.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Units {
    public enum WeightUnit {
        @SerializedName("kg")   Kilograms("kg"),
        @SerializedName("lb")   Pounds("lb"),
        @SerializedName("st")   Stones("st");

        private final String symbol;

        WeightUnit(String symbol) {
            this.symbol = symbol;
        }

        /**
         * A null measure or result gives null. Example: 10 lb is 4.53592370 kg, which is
         * 0.7142857143 stones after rounding to 10 places.
         */
        public BigDecimal convert(BigDecimal measure, WeightUnit result) {
            if (measure == null || result == null) return null;

            // Exact kilogram factors, so the only rounding comes from the divisions below.
            BigDecimal PER_POUND = new BigDecimal("0.45359237"); // KG/Lb
            BigDecimal PER_STONE = new BigDecimal("6.35029318"); // KG/St

            // Bring the value to kilograms first
            switch (this) {
                case Pounds:
                    measure = measure.multiply(PER_POUND);
                    break;
                case Stones:
                    measure = measure.multiply(PER_STONE);
                    break;
                default:
                    break;
            }
            switch (result) {
                case Pounds: return measure.divide(PER_POUND, 10, BigDecimal.ROUND_HALF_UP);
                case Stones: return measure.divide(PER_STONE, 10, BigDecimal.ROUND_HALF_UP);
                // Kilogram results are returned without rounding or a fixed scale.
                case Kilograms: return measure;
                default: return null;
            }
        }

        @Override
        public String toString() {
            return this.symbol;
        }
    }

    public enum GlucoseUnit {
        @SerializedName("mg/dL")    MGDL("mg/dL"),
        @SerializedName("mmol/L")   MMOLL("mmol/L"),
        @SerializedName("kg/L")     KGL("kg/L"),
        @SerializedName("mol/L")    MOLL("mol/L");

        private final String symbol;

        GlucoseUnit(String symbol) {
            this.symbol = symbol;
        }

        /**
         * A null measure or result gives null. Example: 5.5 mmol/L becomes 99 mg/dL, and 99 mg/dL
         * becomes 5.5000000000 mmol/L.
         */
        public BigDecimal convert(BigDecimal measure, GlucoseUnit result) {
            if (measure == null || result == null) return null;

            // Factors: 1 mol/L is 1000 mmol/L or 18000 mg/dL, 1 mmol/L is 18 mg/dL, and 1 kg/L is
            // 100000 mg/dL.
            BigDecimal MOLL_TO_MMOLL = BigDecimal.valueOf(1000);
            BigDecimal MOLL_TO_MGDL = BigDecimal.valueOf(18000);
            BigDecimal MMOLL_TO_MGDL = BigDecimal.valueOf(18);
            BigDecimal KGL_TO_MGDL = BigDecimal.valueOf(100000);

            // Bring the value to mg/dL first, except for direct mol/L <-> mmol/L conversions
            switch (this) {
                case KGL:
                    measure = measure.multiply(KGL_TO_MGDL);
                    break;
                case MOLL:
                    // Returned at once, so the product keeps the input's scale with no rounding.
                    if (result == MMOLL) {
                        return measure.multiply(MOLL_TO_MMOLL);
                    }
                    measure = measure.multiply(MOLL_TO_MGDL);
                    break;
                case MMOLL:
                    if (result == MOLL) {
                        return measure.divide(MOLL_TO_MMOLL, 10, BigDecimal.ROUND_HALF_UP);
                    }
                    measure = measure.multiply(MMOLL_TO_MGDL);
                    break;
                default:
                    break;
            }
            switch (result) {
                // mg/dL and kg/L results have trailing zeros stripped; the molar results keep
                // scale 10.
                case KGL: return measure.divide(KGL_TO_MGDL, 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                case MOLL: return measure.divide(MOLL_TO_MGDL, 10, BigDecimal.ROUND_HALF_UP);
                case MMOLL: return measure.divide(MMOLL_TO_MGDL, 10, BigDecimal.ROUND_HALF_UP);
                case MGDL: return measure.stripTrailingZeros();
                default: return null;
            }
        }

        @Override
        public String toString() {
            return this.symbol;
        }
    }

    /**
     * The symbols with a degree sign are for display; JSON uses the bare letter.
     */
    public enum TemperatureUnit {
        @SerializedName("F")    Fahrenheit("°F"),
        @SerializedName("C")    Celsius("°C");

        private final String symbol;

        TemperatureUnit(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return this.symbol;
        }
    }
}
