/*
 * Checks MapArguments' typed reads over a plain map and its conversion to an Android Bundle;
 * Robolectric supplies a working Bundle.
 */
package org.selmelix.arguments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapArgumentsTest {

    /**
     * Builds a map from alternating keys and values; an odd number of arguments throws on pairs[i
     * + 1].
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void typedReadsFallBackToDefaultsAndNestedMapsBecomeArgumentsAndBundles() {
        MapArguments arguments = new MapArguments(map("name", "run", "count", 3, "enabled", true,
                "options", map("speed", 2.5, "steps", 1200L), "tags", new ArrayList<>()));

        assertEquals("run", arguments.getString("name"));
        // A value of another type gives null or the default instead of a cast error: "count" holds
        // an Integer, so getString returns null while getDouble gives 3.0.
        assertNull(arguments.getString("count"));
        assertEquals("none", arguments.getStringOrDefault("missing", "none"));
        assertEquals(3.0, arguments.getDouble("count"), 0);
        assertEquals(7.0, arguments.getDoubleOrDefault("name", 7.0), 0);
        assertTrue(arguments.getBoolean("enabled"));
        assertTrue(arguments.getBooleanOrDefault("name", true));
        List fallback = Collections.singletonList("x");
        assertEquals(fallback, arguments.getListOrDefault("name", fallback));
        assertNull(arguments.getArguments("name"));
        // A nested map comes back as Arguments and, in the Bundle, as a nested Bundle.
        Arguments options = arguments.getArguments("options");
        assertEquals(2.5, options.getDouble("speed"), 0);
        assertFalse(options.hasKey("name"));

        Bundle bundle = arguments.toBundle();
        assertEquals("run", bundle.getString("name"));
        assertEquals(3, bundle.getInt("count"));
        assertTrue(bundle.getBoolean("enabled"));
        assertEquals(1200L, bundle.getBundle("options").getLong("steps"));
        assertEquals(2.5, bundle.getBundle("options").getDouble("speed"), 0);
        // An empty list becomes an empty parcelable array list.
        assertTrue(bundle.getParcelableArrayList("tags").isEmpty());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void toBundleRefusesAValueItCannotPut() {
        // A Float value such as 0.5f has no put and throws, while the Double 2.5 in the first test
        // converts.
        new MapArguments(map("options", map("ratio", 0.5f))).toBundle();
    }
}
