/*
 * Static helpers that keep values in Android SharedPreferences and in local files. The preference
 * setters for strings, booleans and longs store the key as the Base64 of its bytes, and strings
 * also pass through encrypt from PrefBase. getBoolean reads only that encoded key, while getLong
 * and getString fall back to the raw key name. loadMap and saveMap keep Gson JSON maps in a
 * preference file named from the string stored under current_db_key in Knownuggets, so that entry
 * must be set before the maps resolve to the intended file. The file-map methods use Java
 * serialization to name plus .txt.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SharePrefUtils extends PrefBase {

    /**
     * Reads only the Base64-encoded key, with no fallback to the raw name, unlike getLong and
     * getString.
     */
    public static boolean getBoolean(Context context, String prefsName, String name, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(PrefBase.toBase64(name.getBytes()), defaultValue);
    }

    public static Long getLong(Context context, String prefsName, String name) {
        return getLong(context, prefsName, name, 0L);
    }

    public static Long getLong(Context context, String prefsName, String name, Long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A stored 0 cannot be told apart from a missing encoded key here. So an encoded 0 with a
        // raw 5 returns 5. defaultValue must not be null, because it is unboxed to a primitive
        // long.
        if (sp.getLong(toBase64(name.getBytes()), defaultValue) != 0) {
            return sp.getLong(toBase64(name.getBytes()), defaultValue);
        }
        return sp.getLong(name, defaultValue);
    }

    public static HashMap<String, Object> getMap(String name) {
        HashMap<String, Object> outputMap = new HashMap<>();
        // The stream may start with a String header. If so, it is printed and the map is the next
        // object; otherwise the first object is the map. Any failure, such as a missing file, bad
        // stream or non-HashMap object, is printed and yields an empty map.
        try (FileInputStream fileStream = new FileInputStream(name + ".txt");
             ObjectInputStream inputStream = new ObjectInputStream(fileStream)) {
            Object moduleObject = inputStream.readObject();
            if (moduleObject instanceof String) {
                System.out.println("map from file " + moduleObject);
                outputMap = (HashMap<String, Object>) inputStream.readObject();
            } else {
                outputMap = (HashMap<String, Object>) moduleObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    public static String getString(Context context, String prefsName, String name, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // With an empty default, a non-empty value under the encoded key is decrypted. If decrypt
        // gives null or empty, defaultValue is returned without trying the raw key. Only when the
        // encoded entry is missing or empty is the raw-key value returned, undecrypted.
        if (sp.getString(toBase64(name.getBytes()), defaultValue) != null && !sp.getString(toBase64(name.getBytes()), defaultValue).isEmpty()) {
            String s = decrypt(context, sp.getString(toBase64(name.getBytes()), defaultValue));
            if (s != null && !s.isEmpty()) {
                return s;
            }
        } else {
            return sp.getString(name, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Same header handling and empty-map fallback as getMap, cast to String values.
     */
    public static HashMap<String, String> getStringMap(String name) {
        HashMap<String, String> outputMap = new HashMap<>();
        try (FileInputStream fileStream = new FileInputStream(name + ".txt");
             ObjectInputStream inputStream = new ObjectInputStream(fileStream)) {
            Object moduleObject = inputStream.readObject();
            if (moduleObject instanceof String) {
                System.out.println("map from file " + moduleObject);
                outputMap = (HashMap<String, String>) inputStream.readObject();
            } else {
                outputMap = (HashMap<String, String>) moduleObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    public static HashMap<String, Object> loadMap(Context context, String name) {
        // The file name is derived at call time. If current_db_key holds abc, maps go to
        // abc-Knownuggets.
        String prefName = getString(context, "Knownuggets", "current_db_key", "") + "-Knownuggets";
        SharedPreferences pSharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        HashMap<String, Object> outputMap = new HashMap<>();

        Gson gson = new Gson();
        // A missing entry defaults to the JSON of an empty map, so parsing yields an empty result
        // rather than failing.
        String json = pSharedPref.getString(name, gson.toJson(outputMap));
        Map<String, Object> unmappedObjects = gson.fromJson(json, Map.class);
        if (unmappedObjects != null) {
            // Gson parses nested JSON objects as maps, so one level is copied into a HashMap.
            // Deeper levels and plain values keep Gson's own types, with numbers arriving as
            // Double.
            for (Map.Entry entry : unmappedObjects.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    HashMap<String, Object> value = new HashMap<String, Object>((Map<? extends String, ?>) entry.getValue());
                    outputMap.put((String) entry.getKey(), value);
                } else {
                    outputMap.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return outputMap;
    }

    /**
     * Both removals work only on the checkInProject file, as two separate asynchronous edits: the
     * fixed project entry and the Base64 key of name.
     */
    public static void remove(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences("checkInProject", Context.MODE_PRIVATE);
        sp.edit().remove("project").apply();
        sp.edit().remove(PrefBase.toBase64(name.getBytes())).apply();
    }

    /**
     * Stored under the raw name as plain JSON, not Base64-encoded or encrypted, matching how
     * loadMap reads it.
     */
    public static void saveMap(Context context, String name, HashMap<String, Object> inputMap) {
        String prefName = getString(context, "Knownuggets", "current_db_key", "") + "-Knownuggets";
        SharedPreferences pSharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            String jsonString = new Gson().toJson(inputMap);
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.putString(name, jsonString);
            editor.apply();
        }

    }

    /**
     * Pairs with getString. The key is the Base64 of name's bytes in the platform default charset,
     * and the value goes through encrypt.
     */
    public static void set(Context context, String prefsName, String name, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PrefBase.toBase64(name.getBytes()), PrefBase.encrypt(context, value));
        editor.apply();
    }

    /**
     * Writes the map alone with no String header; getMap accepts both layouts. Errors are only
     * printed.
     */
    public static void setMap(String name, HashMap<String, Object> inputMap) {
        try {

            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(name + ".txt"));
            outputStream.writeObject(inputMap);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStringMap(String name, HashMap<String, String> inputMap) {
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(name + ".txt"));
            outputStream.writeObject(inputMap);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Booleans are stored unencrypted under the Base64 key, matching getBoolean.
     */
    public static void set(Context context, String prefsName, String name, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PrefBase.toBase64(name.getBytes()), value);
        editor.apply();
    }

    /**
     * Longs are stored unencrypted under the Base64 key, which getLong checks before the raw name.
     */
    public static void set(Context context, String prefsName, String name, Long value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PrefBase.toBase64(name.getBytes()), value);
        editor.apply();
    }
}
