/*
 * Reads and writes app preferences by file (key) and entry (name), storing every value written
 * here under the Base64 form of the name, with strings encrypted through PrefBase. Getters fall
 * back to the plain name, so entries saved under plain names stay readable. loadMap and saveMap
 * instead keep a whole map as JSON in the "Knownuggets" file.
 */
package com.renrirel.knownuggets.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggets.service.KnowApplication;
import com.renrirel.knownuggetssdk.utils.PrefBase;

import java.util.HashMap;

public class SharedPrefsUtils extends PrefBase {

    public static String prefkey = "kn_pref_key";

    public static String getString(String key, String name) {
        return getString(key, name, "");
    }

    public static int getInt(String key, String name, int defValue) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        // The plain-name value serves as the default for the encoded lookup, so the encoded entry
        // wins whenever it exists and defValue is used only when neither exists.
        return sh.getInt(PrefBase.toBase64(name.getBytes()), sh.getInt(name, defValue));
    }

    public static boolean getBoolean(String key, String name) {
        return getBoolean(key, name, false);
    }

    public static Long getLong(String key, String name) {
        return getLong(key, name, 0L);
    }
    public static HashMap<String, Object> loadMap(Context context, String mapKey){
        HashMap<String, Object> outputMap;
        SharedPreferences pSharedPref = context.getSharedPreferences("Knownuggets", Context.MODE_PRIVATE);
        // A missing entry yields "{}", so the result is an empty map rather than null.
        String dataString = pSharedPref.getString(mapKey, (new Gson()).toJson(new HashMap<String, Object>()));
        new TypeToken<HashMap<String, Object>>(){};
        // Parsed into a raw HashMap, Gson turns JSON numbers into Double, so an int saved with
        // saveMap comes back as, for example, 3.0.
        outputMap = (new Gson()).fromJson(dataString, HashMap.class);
        return outputMap;
    }

    public static void saveMap(Context context, String mapKey, HashMap<String, Object> inpMap){
        SharedPreferences pSharedPref = context.getSharedPreferences("Knownuggets", Context.MODE_PRIVATE);
        if (pSharedPref != null){
            String jsonString = (new Gson()).toJson(inpMap);
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.putString(mapKey, jsonString);
            // apply() writes to disk asynchronously, but the in-memory preferences see the new
            // value at once.
            editor.apply();
        }
    }

    // Values are stored under the Base64-encoded key; the plain key is read as a fallback.
    public static boolean getBoolean(String key, String name, boolean defValue) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Only a true encoded value ends the lookup; a false or missing one falls through to the
        // plain name, whose value or defValue is returned.
        if (sh.getBoolean(PrefBase.toBase64(name.getBytes()), defValue)) {
            return sh.getBoolean(PrefBase.toBase64(name.getBytes()), defValue);
        } else {
            return sh.getBoolean(name, defValue);
        }

    }

    public static Long getLong(String key, String name, Long defValue) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        return sh.getLong(PrefBase.toBase64(name.getBytes()), sh.getLong(name, defValue));
    }

    public static String getString(String key, String name, String defValue) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);

        // A non-empty encoded value is decrypted; otherwise the plain-name value is returned as
        // stored, without decryption.
        if (sh.getString(PrefBase.toBase64(name.getBytes()), defValue) != null && !sh.getString(PrefBase.toBase64(name.getBytes()), defValue).isEmpty()) {
            return PrefBase.decrypt(KnowApplication.getStaticContext(), sh.getString(PrefBase.toBase64(name.getBytes()), defValue));
        }
        return sh.getString(name, defValue);
    }

    public static void set(String key, String name, String value) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();
        // Strings are encrypted before storage, which is why getString decrypts the encoded entry.
        myEdit.putString(PrefBase.toBase64(name.getBytes()), PrefBase.encrypt(KnowApplication.getStaticContext(), value));
        myEdit.apply();
    }

    public static void set(String key, String name, int value) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();
        // Non-string values are stored unencrypted, with only the entry name encoded; none of the
        // setters write the plain name.
        myEdit.putInt(PrefBase.toBase64(name.getBytes()), value);
        myEdit.apply();
    }

    public static void set(String key, String name, boolean value) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();
        myEdit.putBoolean(PrefBase.toBase64(name.getBytes()), value);
        myEdit.apply();
    }

    public static void set(String key, String name, Long value) {
        SharedPreferences sh = KnowApplication.getStaticContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();
        myEdit.putLong(PrefBase.toBase64(name.getBytes()), value);
        myEdit.apply();
    }
}
