/*
 * Reads typed values from a String-keyed map and returns a default whenever the key is missing or
 * holds a value of another type. Nested maps come back as MapArguments, and toBundle converts the
 * whole tree into an Android Bundle.
 */
package org.selmelix.arguments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapArguments implements Arguments {
  /**
   * Held by reference, because the map constructor keeps the caller's map, so later changes to
   * that map show up here.
   */
  private Map<String, Object> values;

  public MapArguments() {
    this.values = new HashMap<>();
  }

  public MapArguments(Map<String, Object> values) {
    this.values = values;
  }

  @Override
  public boolean hasKey(String key) {
    return values.containsKey(key);
  }

  @Override
  public Object getValue(String key) {
    return values.get(key);
  }

  @Override
  public boolean getBoolean(String key) {
    return getBooleanOrDefault(key, false);
  }

  @Override
  public boolean getBooleanOrDefault(String key, boolean defaultValue) {
    Object maybeBooleanValue = values.get(key);

    // instanceof is false for null, so a missing key and a stored null both give the default.
    if (maybeBooleanValue instanceof Boolean) {
      return (Boolean) maybeBooleanValue;
    }
    return defaultValue;
  }

  @Override
  public double getDouble(String key) {
    // Falls back to 0 when the value is absent or not a number.
    return getDoubleOrDefault(key, 0);
  }

  public double getDoubleOrDefault(String key, double defaultValue) {
    Object maybeDoubleValue = values.get(key);

    // Any Number is accepted and widened, so a stored Integer 3 returns 3.0.
    if (maybeDoubleValue instanceof Number) {
      return ((Number) maybeDoubleValue).doubleValue();
    }
    return defaultValue;
  }

  @Override
  public String getString(String key) {
    // Returns null when the value is absent or not a String.
    return getStringOrDefault(key, null);
  }

  public String getStringOrDefault(String key, String defaultValue) {
    Object maybeStringValue = values.get(key);

    if (maybeStringValue instanceof String) {
      return (String) maybeStringValue;
    }
    return defaultValue;
  }

  @Override
  public List getListOrDefault(String key, List defaultValue) {
    Object maybeListValue = values.get(key);

    if (maybeListValue instanceof List) {
      return ((List) maybeListValue);
    }
    return defaultValue;
  }

  public Map getMap(String key) {
    return getMapOrDefault(key, null);
  }

  public Map getMapOrDefault(String key, Map defaultValue) {
    Object maybeMapValue = values.get(key);

    if (maybeMapValue instanceof Map) {
      return ((Map) maybeMapValue);
    }
    return defaultValue;
  }

  @Override
  public Arguments getArguments(String key) {
    Map map = getMap(key);

    // Wraps the same nested map without copying it; null when the key is absent or its value is
    // not a Map.
    return map != null ? new MapArguments(map) : null;
  }

  @Override
  public Bundle toBundle() {
    Bundle bundle = new Bundle();

    for (String key : values.keySet()) {
      Object value = values.get(key);

      if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        bundle.putDouble(key, (Double) value);
      } else if (value instanceof Long) {
        bundle.putLong(key, (Long) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof ArrayList) {
        // Only an ArrayList matches here, so other List types fall through to the exception.
        bundle.putParcelableArrayList(key, ((ArrayList) value));
      } else if (value instanceof Map) {
        // Nested maps are converted recursively into child Bundles.
        bundle.putBundle(key, new MapArguments((Map) value).toBundle());
      } else {
        // Any other type, such as Float, ends the whole conversion with this exception.
        throw new UnsupportedOperationException("Could not put a value of " + value.getClass() + " to bundle.");
      }
    }
    return bundle;
  }
}
