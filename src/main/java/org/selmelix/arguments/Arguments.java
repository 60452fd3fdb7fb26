/*
 * Typed lookups of keyed values with per-type defaults, nested Arguments and conversion of the
 * contents to an Android Bundle.
 */
package org.selmelix.arguments;

import android.os.Bundle;

import java.util.List;

public interface Arguments {
  Bundle toBundle();
  boolean hasKey(String key);
  Object getValue(String key);
  boolean getBoolean(String key);
  boolean getBooleanOrDefault(String key, boolean defaultValue);
  double getDouble(String key);
  String getString(String key);
  Arguments getArguments(String key);
  List getListOrDefault(String key, List defaultValue);
}
