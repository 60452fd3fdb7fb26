/*
 * Maps each HealthCategory to the data type names read for it, first as a freshly built a_2 array
 * and then as plain strings. getPermissionNames calls getPermissions and collects each element's
 * a() value, so the two stay in step and a change to the switch reaches both.
 */
package com.belnovel.mobile.shealth;

import java.io.Serializable;
import java.util.ArrayList;

public class HealthCategories implements Serializable {
    /**
     * There are seven categories, each with its own case below. A constant added here without a
     * case gets null from getPermissions and an empty array from getPermissionNames.
     */
    public enum HealthCategory {
        ROUTINE,
        DIABETES,
        WEIGHT,
        FITNESS,
        SLEEP,
        NUTRITION,
        BLOOD_PRESSURE
    }

    /**
     * Builds a new array on every call, pairing each data type name with c_2.READ. SLEEP yields
     * two entries, NUTRITION four, and every other category one.
     */
    public static com.d.a.a.a.i.a_2[] getPermissions(HealthCategory healthCategory) {
        switch (healthCategory) {
            case ROUTINE:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.shealth.step_daily_trend", com.d.a.a.a.i.c_2.READ),
                };
            case DIABETES:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.blood_glucose", com.d.a.a.a.i.c_2.READ),
                };
            case WEIGHT:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.weight", com.d.a.a.a.i.c_2.READ),
                };
            case FITNESS:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.exercise", com.d.a.a.a.i.c_2.READ),
                };
            case SLEEP:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.sleep", com.d.a.a.a.i.c_2.READ),
                        new com.d.a.a.a.i.a_2("com.samsung.health.sleep_stage", com.d.a.a.a.i.c_2.READ),
                };
            case NUTRITION:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.food_info", com.d.a.a.a.i.c_2.READ),
                        new com.d.a.a.a.i.a_2("com.samsung.health.food_intake", com.d.a.a.a.i.c_2.READ),
                        new com.d.a.a.a.i.a_2("com.samsung.health.water_intake", com.d.a.a.a.i.c_2.READ),
                        new com.d.a.a.a.i.a_2("com.samsung.health.caffeine_intake", com.d.a.a.a.i.c_2.READ),
                };
            case BLOOD_PRESSURE:
                return new com.d.a.a.a.i.a_2[] {
                        new com.d.a.a.a.i.a_2("com.samsung.health.blood_pressure", com.d.a.a.a.i.c_2.READ),
                };
            // No listed constant reaches this. A null category throws before the switch, since
            // switching on a null enum throws NullPointerException.
            default:
                return null;
        }
    }

    public static String[] getPermissionNames(HealthCategory healthCategory) {
        ArrayList<String> permissionNames = new ArrayList<>();
        com.d.a.a.a.i.a_2[] permissions = HealthCategories.getPermissions(healthCategory);
        // Guards against the null from the default case, so callers get an array in every case,
        // possibly empty.
        if (permissions != null) {
            for (com.d.a.a.a.i.a_2 perm : permissions) {
                permissionNames.add(perm.a());
            }
        }

        // For NUTRITION this gives four a() values, in the order the entries are listed above.
        return permissionNames.toArray(new String[permissionNames.size()]);
    }
}
