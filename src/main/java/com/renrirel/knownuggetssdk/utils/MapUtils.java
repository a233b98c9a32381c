package com.renrirel.knownuggetssdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed reads from the loosely typed maps the database returns. Each getter returns null when the
 * map is null, the key is absent or the value has another type.
 */
public class MapUtils {

    public static String getStringFromMap(Map map, String key) {
        if (map != null && map.get(key) instanceof String) {
            return (String) map.get(key);
        }
        return null;
    }

    public static Boolean getBooleanFromMap(Map map, String key) {
        if (map != null && map.get(key) instanceof Boolean) {
            return (Boolean) map.get(key);
        }
        return null;
    }

    public static HashMap<String, Object> getMapFromMap(Map map, String key) {
        if (map != null && map.get(key) instanceof Map) {
            return new HashMap<String, Object>((Map<String, Object>) map.get(key));
        }
        return null;
    }
}
