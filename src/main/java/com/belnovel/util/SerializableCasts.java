/*
 * Narrows a Serializable, such as one read from a Bundle or Intent, to a wanted type, returning
 * null instead of throwing when the value is null or has another type. Arrays are accepted either
 * already typed or as an Object[] that is copied into a new typed array.
 */
package com.belnovel.util;

import java.io.Serializable;
import java.lang.reflect.Array;

public class SerializableCasts {
    public static <T> T castTo(
            Serializable serializable,
            Class<T> classType)
    {
        if (serializable == null)
            return null;

        if (classType.isInstance(serializable)) {
            return classType.cast(serializable);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] castArray(
            Serializable serializable,
            Class<T> elementClassType,
            Class<T[]> classType)
    {
        if (serializable == null)
            return null;

        if (classType.isInstance(serializable)) {
            return classType.cast(serializable);
        } else if (serializable instanceof Object[]) {
            Object[] objects = (Object[]) serializable;

            // Only the first element is checked: an empty Object[] gives null, and a later element
            // of another type makes the cast below throw ClassCastException.
            if (objects.length > 0 && elementClassType.isInstance(objects[0]))
            {
                // The new array has the element class as its runtime type, so results can hold
                // only T values.
                T[] results = classType.cast(Array.newInstance(elementClassType, objects.length));
                for (int i=0; i< objects.length; ++i) {
                    results[i] = elementClassType.cast(objects[i]);
                }
                return results;
            } else {
                return null;
            }
        }
        return null;
    }
}
