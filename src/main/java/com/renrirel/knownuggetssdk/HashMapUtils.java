/*
 * Type-checked readers for values in a loosely typed map, such as parsed JSON. Each returns a
 * fixed fallback instead of throwing when the map is null, the key is missing, or the value has
 * another type. There is also an unrelated toast helper.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMapUtils {
    public static ArrayList<Object> getAnyArrayfromMap(HashMap<String, Object> map, String key) {
        // Only an ArrayList matches; other List types return null.
        if (map == null || map.get(key) == null || !(map.get(key) instanceof ArrayList)) {
            return null;
        }
        return (ArrayList) map.get(key);
    }

    public static boolean getBooleanFromMap(HashMap<String, Object> map, String key) {
        // False covers a missing key, a non-Boolean value and a stored false alike.
        return map != null && map.get(key) != null && (map.get(key) instanceof Boolean) && ((Boolean) map.get(key)).booleanValue();
    }

    public static String getStringFromMap(HashMap<String, Object> map, String key) {
        // Returns "" rather than null, so callers can't tell a missing key from a non-String
        // value.
        return (map == null || map.get(key) == null || !(map.get(key) instanceof String)) ? "" : (String) map.get(key);
    }

    public static HashMap<String, Object> getHashMapfromMap(HashMap<String, Object> map, String key) {
        if (map == null || map.get(key) == null || !(map.get(key) instanceof HashMap)) {
            return null;
        }
        return (HashMap) map.get(key);
    }

    public static ArrayList<String> getStringArrayfromMap(HashMap<String, Object> map, String key) {
        if (map == null || map.get(key) == null || !(map.get(key) instanceof ArrayList)) {
            return null;
        }
        // Only the list itself is checked; its elements are returned uncast.
        return (ArrayList) map.get(key);
    }

    public static long getLongFromMap(HashMap<String, Object> map, String key) {
        // Only boxed Long values match, so an Integer stored under the key yields 0.
        if (map == null || map.get(key) == null || !(map.get(key) instanceof Long)) {
            return 0;
        }
        return ((Long) map.get(key)).longValue();
    }

    /**
     * Despite its name, it returns a boxed Long and accepts only Long values, with 0L as the
     * fallback.
     */
    public static Long getIntFromMap(HashMap<String, Object> map, String key) {
        return (map == null || map.get(key) == null || !(map.get(key) instanceof Long)) ? 0L : (Long) map.get(key);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as the two-argument form, but the caller picks the fallback instead of "".
     */
    public static String getStringFromMap(HashMap<String, Object> map, String key, String defaultValue) {
        return (map == null || map.get(key) == null || !(map.get(key) instanceof String)) ? defaultValue : (String) map.get(key);
    }
}
