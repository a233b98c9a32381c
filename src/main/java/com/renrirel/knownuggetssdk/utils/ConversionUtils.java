/*
 * Converts a nugget's media map between JSON text and a HashMap keyed by string, using one shared
 * Gson instance from GsonWrapper.
 */
package com.renrirel.knownuggetssdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.modelClasses.Media;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ConversionUtils {

    private static Gson gson = GsonWrapper.newInstance();

    public static HashMap<String, Media> getMediaListMap(String mediaString) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds Media values
        // rather than untyped maps; null input yields null.
        Type typeOfHashMap = new TypeToken<HashMap<String, Media>>() {
        }.getType();
        return gson.fromJson(mediaString, typeOfHashMap);

    }

    public static String getMediaListMapString(HashMap<String, Media> map) {
        return gson.toJson(map);

    }
}
