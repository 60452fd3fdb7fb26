/*
 * Builds a map of mixed values (a string, an integer, a double, a string where a boolean might be
 * expected, and a nested map), wraps it in MapArguments, and prints each typed read, defaulted
 * read, nested read and the Bundle conversion.
 */
package org.selmelix.arguments;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed reads of a map with defaults, nested arguments and a Bundle: run with
 * mvn -q -Pexamples test -Dtest=ArgumentsExample
 */
@RunWith(RobolectricTestRunner.class)
public class ArgumentsExample {

    @Test
    public void run() {
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", "Samsung Health sync");
        notification.put("priority", 2);
        Map<String, Object> values = new HashMap<>();
        values.put("userId", "user-1");
        values.put("retries", 3);
        values.put("intervalSeconds", 1.5);
        values.put("enabled", "yes");
        values.put("notification", notification);
        MapArguments arguments = new MapArguments(values);

        System.out.println("userId: " + arguments.getString("userId"));
        // retries is stored as an Integer but read with getDouble.
        System.out.println("retries as a double: " + arguments.getDouble("retries"));
        System.out.println("intervalSeconds: " + arguments.getDoubleOrDefault("intervalSeconds", 60));
        // timeoutSeconds is not in the map, so only the default of 30 is available.
        System.out.println("timeoutSeconds (missing, default 30): " + arguments.getDoubleOrDefault("timeoutSeconds", 30));
        // enabled holds the String "yes", not a Boolean, and is read with a default of true.
        System.out.println("enabled (a string, default true): " + arguments.getBooleanOrDefault("enabled", true));
        Arguments nested = arguments.getArguments("notification");
        System.out.println("notification title: " + nested.getString("title") + ", priority " + nested.getDouble("priority"));
        // userId holds a String, so this asks for nested arguments from a value that is not a map.
        System.out.println("userId as arguments: " + arguments.getArguments("userId"));

        Bundle bundle = arguments.toBundle();
        // The Bundle is read with getInt for retries and getBundle for the nested map.
        System.out.println("bundle: retries " + bundle.getInt("retries") + ", userId " + bundle.getString("userId")
                + ", notification title " + bundle.getBundle("notification").getString("title"));
    }
}
