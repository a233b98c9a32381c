/*
 * Wraps Android SharedPreferences around three named files. getFact and setFact use the factsPrefs
 * file, getFactDict and setFactDict use the factsDict file, and the plain getters and put
 * overloads use the file named by MSConstants.SHARED_PREFERENCE_KEY. The class caches nothing;
 * each call looks up its file by name through the given Context. Every write calls commit, which
 * writes to disk on the calling thread and returns whether it succeeded. Reads return the caller's
 * default when the key is absent.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members plus a private constructor, so it is used purely through static calls.
 */
public class MSSharedPreference {
	// ------------------------------------------------------------------------
	// Constant holding preferences names
	// ------------------------------------------------------------------------

	private static final String factsPrefs = "beaconstac.facts";

	/**
	 * Name of the second facts file, which is separate from factsPrefs and from the SDK's main
	 * preference file.
	 */
	private static final String factsDict = "facts.dictionary";

	/**
	 * Empties both facts files but leaves the MSConstants.SHARED_PREFERENCE_KEY file untouched.
	 * Both commits are synchronous, and their results are discarded, so the method reports no
	 * failure.
	 */
	public static void clearAllKeys(Context context) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences spf = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// In the first file, the per-key removes and editor.clear() each empty the file when
		// committed.
		Map<String, ?> prefs = sp.getAll();
		for (Map.Entry<String, ?> prefToReset : prefs.entrySet()) {
			editor.remove(prefToReset.getKey());
		}
		prefs.clear();
		editor.clear();
		editor.commit();

		// The second file is emptied only through per-key removes on a fresh editor.
		editor = spf.edit();
		prefs = spf.getAll();
		for (Map.Entry<String, ?> prefToReset : prefs.entrySet()) {
			editor.remove(prefToReset.getKey());
		}
		editor.commit();
	}

	/**
	 * Copies only the factsDict file. Values keep their stored types (String, Boolean, Integer,
	 * Long, Float or Set), and an empty file yields an empty map.
	 */
	public static HashMap<String, Object> getAllFacts(Context context){
		HashMap<String, Object> fact = new HashMap<String, Object>();
		SharedPreferences spf = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		Map<String, ?> prefs = spf.getAll();
		for (Map.Entry<String, ?> prefToGet : prefs.entrySet()) {
			fact.put(prefToGet.getKey(), prefToGet.getValue());
		}
		return fact;
	}

	/**
	 * Merges factsPrefs first and factsDict second, so on a duplicate key the factsDict value
	 * wins. For example, if "x" is "a" in factsPrefs and "b" in factsDict, the result maps "x" to
	 * "b".
	 */
	public static HashMap<String, Object> getAllKeys(Context context) {
		HashMap<String, Object> mapReturn = new HashMap<String, Object>();

		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences spf = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);

		Map<String, ?> prefs = sp.getAll();
		for (Map.Entry<String, ?> prefToGet : prefs.entrySet()) {
			mapReturn.put(prefToGet.getKey(), prefToGet.getValue());
		}
		prefs.clear();
		prefs = spf.getAll();
		for(Map.Entry<String, ?> prefToGet : prefs.entrySet()){
			mapReturn.put(prefToGet.getKey(), prefToGet.getValue());
		}
		return mapReturn;
	}

	/**
	 * The overload is picked by the static type of defaultValue. An int literal such as 0 reaches
	 * the int version, and 0L reaches the long version. A key stored under another type throws
	 * ClassCastException. For example, after setFact(ctx, "k", 5), calling getFact(ctx, "k", 5L)
	 * throws.
	 */
	public static String getFact(Context context, String fact, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		return sp.getString(fact, defaultValue);
	}

	/**
	 * Same as getFact, but reads the factsDict file.
	 */
	public static String getFactDict(Context context, String fact, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		return sp.getString(fact, defaultValue);
	}

	public static boolean getFact(Context context, String fact, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		return sp.getBoolean(fact, defaultValue);
	}

	public static boolean getFactDict(Context context, String fact, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		return sp.getBoolean(fact, defaultValue);
	}

	public static int getFact(Context context, String fact, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		return sp.getInt(fact, defaultValue);
	}

	public static int getFactDict(Context context, String fact, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		return sp.getInt(fact, defaultValue);
	}

	public static long getFact(Context context, String fact, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		return sp.getLong(fact, defaultValue);
	}

	public static long getFactDict(Context context, String fact, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		return sp.getLong(fact, defaultValue);
	}

	public static float getFact(Context context, String fact, float defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		return sp.getFloat(fact, defaultValue);
	}

	public static float getFactDict(Context context, String fact, float defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		return sp.getFloat(fact, defaultValue);
	}

	/**
	 * These getters read the same file that the put overloads write.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * This is the only getter that tolerates a type mismatch, and it does so only for a value
	 * stored as a long.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		try {
			return sp.getInt(key, defaultValue);
		} catch (ClassCastException cle) {
			// The value was stored as a long; read it as such and store it back as an int
			int returnInt = (int) sp.getLong(key, defaultValue);
			// Rewrites the key as an int through put(Context, String, int), so the next getInt
			// succeeds without the fallback. The commit result is ignored.
			put(context, key, returnInt);
			return returnInt;
		}
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}

	/**
	 * Overwrites the key whatever type it held before, and returns commit's success flag.
	 */
	public static boolean put(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * The setFact overloads are chosen by the value's type. The stored type must match the later
	 * getFact overload, or that read throws.
	 */
	public static boolean setFact(Context context, String fact, String value) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(fact, value);
		return editor.commit();
	}

	/**
	 * Mirror of setFact for the factsDict file.
	 */
	public static boolean setFactDict(Context context, String fact, String value) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(fact, value);
		return editor.commit();
	}

	public static boolean setFact(Context context, String fact, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(fact, value);
		return editor.commit();
	}

	public static boolean setFactDict(Context context, String fact, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(fact, value);
		return editor.commit();
	}

	public static boolean setFact(Context context, String fact, int value) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(fact, value);
		return editor.commit();
	}

	public static boolean setFactDict(Context context, String fact, int value) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(fact, value);
		return editor.commit();
	}

	public static boolean setFact(Context context, String fact, long value) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(fact, value);
		return editor.commit();
	}

	public static boolean setFactDict(Context context, String fact, long value) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(fact, value);
		return editor.commit();
	}

	public static boolean setFact(Context context, String fact, float value) {
		SharedPreferences sp = context.getSharedPreferences(factsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(fact, value);
		return editor.commit();
	}

	public static boolean setFactDict(Context context, String fact, float value) {
		SharedPreferences sp = context.getSharedPreferences(factsDict, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(fact, value);
		return editor.commit();
	}

	/**
	 * Storing an int with this put lets getInt read it directly. A long stored through put(long)
	 * is only recovered by getInt's fallback.
	 */
	public static boolean put(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean put(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean put(Context context, String key, float value) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static boolean put(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(MSConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * Private, so callers cannot create instances and must use the static methods.
	 */
	private MSSharedPreference() {
		// prevent instantiation
	}

}
