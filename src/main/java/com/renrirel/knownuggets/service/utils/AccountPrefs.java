package com.renrirel.knownuggets.service.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggets.service.constants.Constants;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in accounts: the current database key (one per phone number, org and environment,
 * see KnowMultiOrg.getOrgEnvCombo), the saved org list, each key's database credentials, phone
 * number, name and colour, and the sign-in tokens. Everything lives in the "Knownuggets" prefs;
 * per-key maps are stored as JSON, except the colour, stored under the key plus its name.
 */
public class AccountPrefs implements Constants {

    private static final Type ORG_MAP_TYPE = new TypeToken<HashMap<String, HashMap<String, String>>>() {
    }.getType();
    private static final Type STRING_MAP_TYPE = new TypeToken<HashMap<String, String>>() {
    }.getType();

    private static HashMap<String, HashMap<String, String>> getOrgMap(String name) {
        String json = SharedPrefsUtils.getString(PREFS_NAME, name);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, ORG_MAP_TYPE);
    }

    private static void putOrgMap(String name, Map<String, ?> map) {
        SharedPrefsUtils.set(PREFS_NAME, name, new Gson().toJson(map));
    }

    private static HashMap<String, String> getStringMap(String name) {
        String json = SharedPrefsUtils.getString(PREFS_NAME, name);
        if (json == null || json.isEmpty()) {
            return new HashMap<>();
        }
        HashMap<String, String> map = new Gson().fromJson(json, STRING_MAP_TYPE);
        return map != null ? map : new HashMap<String, String>();
    }

    private static void putInStringMap(String name, String key, String value) {
        HashMap<String, String> map = getStringMap(name);
        map.put(key, value);
        SharedPrefsUtils.set(PREFS_NAME, name, new Gson().toJson(map));
    }

    /**
     * Tokens are kept per phone number, whether given with or without its leading '+'.
     */
    private static String phoneKey(String phoneNumber) {
        if (phoneNumber == null) {
            return getStringOrEmpty(CURRENT_PHONE_NUMBER);
        }
        return phoneNumber.startsWith("+") ? phoneNumber.substring(1) : phoneNumber;
    }

    private static String getStringOrEmpty(String name) {
        String value = SharedPrefsUtils.getString(PREFS_NAME, name);
        return value != null ? value : "";
    }

    public static String getCurrentDbKey() {
        return getStringOrEmpty(CURRENT_DB_KEY);
    }

    public static void setCurrentDbKey(String dbKey) {
        SharedPrefsUtils.set(PREFS_NAME, CURRENT_DB_KEY, dbKey);
    }

    /**
     * Saved orgs by database key, each with its "orgName" and "orgId"; null when none is saved.
     */
    public static HashMap<String, HashMap<String, String>> getAllOrgList() {
        return getOrgMap(ALL_ORG_ID);
    }

    /**
     * Adds the given orgs to the saved list; an org already saved under the same key is replaced.
     */
    public static void saveOrgList(HashMap<String, ?> orgList) {
        HashMap<String, Object> merged = new HashMap<>();
        HashMap<String, HashMap<String, String>> saved = getAllOrgList();
        if (saved != null) {
            merged.putAll(saved);
        }
        merged.putAll(orgList);
        putOrgMap(ALL_ORG_ID, merged);
    }

    public static void saveOrgListByReplacing(HashMap<String, HashMap<String, String>> orgList) {
        putOrgMap(ALL_ORG_ID, orgList);
    }

    public static void saveOrganizationsList(String organizations) {
        SharedPrefsUtils.set(PREFS_NAME, ORG_LIST, organizations);
    }

    public static void savePrimaryOrganization(String orgId) {
        SharedPrefsUtils.set(PREFS_NAME, PRIMARY_ORG_KEY, orgId);
    }

    public static String getPrimaryOrganization() {
        return getStringOrEmpty(PRIMARY_ORG_KEY);
    }

    public static void setPhoneNumber(String phoneNumber, String dbKey) {
        putInStringMap(PHONE_NUMBER, dbKey, phoneNumber);
    }

    /**
     * The phone number saved for a database key, or null.
     */
    public static String getPhoneNumber(String dbKey) {
        return getStringMap(PHONE_NUMBER).get(dbKey);
    }

    /**
     * The admin token also marks its phone number as the current one, which getAdminToken() and
     * a token saved without a phone number refer to.
     */
    public static void saveAdminToken(String phoneNumber, String token) {
        SharedPrefsUtils.set(PREFS_NAME, CURRENT_PHONE_NUMBER, phoneKey(phoneNumber));
        putInStringMap(ADMIN_TOKEN, phoneKey(phoneNumber), token);
    }

    public static String getAdminToken(String phoneNumber) {
        return getStringMap(ADMIN_TOKEN).get(phoneKey(phoneNumber));
    }

    public static String getAdminToken() {
        return getAdminToken(getStringOrEmpty(CURRENT_PHONE_NUMBER));
    }

    public static void saveIdToken(String idToken, String phoneNumber) {
        putInStringMap(ID_TOKEN, phoneKey(phoneNumber), idToken);
    }

    public static String getIdToken(String phoneNumber) {
        return getStringMap(ID_TOKEN).get(phoneKey(phoneNumber));
    }

    /** Stored under the key plus "current_org_color" ("abccurrent_org_color"), where the SDK's screens read it. */
    public static void saveCurrentOrgColor(String dbKey, String color) {
        SharedPrefsUtils.set(PREFS_NAME, dbKey + CURRENT_ORG_COLOR, color);
    }

    public static void saveCurrentOrgColor(Context context, String color) {
        saveCurrentOrgColor(getCurrentDbKey(), color);
    }

    public static String getCurrentOrgColor(String dbKey) {
        return SharedPrefsUtils.getString(PREFS_NAME, dbKey + CURRENT_ORG_COLOR);
    }

    /**
     * Org display names by database key, each as {"orgName": name}; merged into those saved.
     */
    public static void saveActualOrgName(HashMap<String, HashMap<String, String>> orgNames) {
        HashMap<String, HashMap<String, String>> saved = getOrgMap(ALL_ORG_NAME);
        if (saved == null) {
            saved = new HashMap<>();
        }
        saved.putAll(orgNames);
        putOrgMap(ALL_ORG_NAME, saved);
    }

    public static void saveCurrentOrgName(Context context, String orgName) {
        HashMap<String, HashMap<String, String>> orgNames = new HashMap<>();
        HashMap<String, String> orgData = new HashMap<>();
        orgData.put("orgName", orgName);
        orgNames.put(getCurrentDbKey(), orgData);
        saveActualOrgName(orgNames);
    }

    /**
     * The display name saved for a database key, or "" when there is none.
     */
    public static String getCurrentOrgName(String dbKey) {
        HashMap<String, HashMap<String, String>> saved = getOrgMap(ALL_ORG_NAME);
        if (saved != null && saved.get(dbKey) != null && saved.get(dbKey).get("orgName") != null) {
            return saved.get(dbKey).get("orgName");
        }
        return "";
    }

    /**
     * The signed-in user's data by database key.
     */
    public static void saveUserNameForOrg(HashMap<String, String> userList) {
        HashMap<String, String> saved = getStringMap(ALL_USR_NAME);
        saved.putAll(userList);
        SharedPrefsUtils.set(PREFS_NAME, ALL_USR_NAME, new Gson().toJson(saved));
    }

    public static void saveCurrentScoobyOrgId(String scoobyOrgId) {
        SharedPrefsUtils.set(PREFS_NAME, SCOOBY_ORG_ID, scoobyOrgId);
    }

    /**
     * The credentials of every environment, as returned by sign-in.
     */
    public static void saveCredentialsList(HashMap credentials) {
        SharedPrefsUtils.set(PREFS_NAME, CREDENTIALS_LIST, new Gson().toJson(credentials));
    }

    /**
     * The primary database of a single-org sign-in; a stored api key counts as a session.
     */
    public static void savePrimaryDBCredentials(String databaseUrl, String storageBucket, String senderId,
                                                String appId, String apiKey, String projectId) {
        SharedPrefsUtils.set(PREFS_NAME, DB_URL, databaseUrl);
        SharedPrefsUtils.set(PREFS_NAME, STORAGE, storageBucket);
        SharedPrefsUtils.set(PREFS_NAME, SENDER_ID, senderId);
        SharedPrefsUtils.set(PREFS_NAME, APP_ID, appId);
        SharedPrefsUtils.set(PREFS_NAME, API_KEY, apiKey);
        SharedPrefsUtils.set(PREFS_NAME, PROJECT_ID, projectId);
    }

    public static void saveDbCredentials(Context context, String databaseUrl, String storageBucket,
                                         String senderId, String appId, String apiKey, String projectId,
                                         String orgId, String env, String orgName, String dbKey) {
        HashMap<String, HashMap<String, String>> all = getOrgMap(KN_CRED);
        if (all == null) {
            all = new HashMap<>();
        }
        HashMap<String, String> cred = new HashMap<>();
        cred.put(DB_URL, databaseUrl);
        cred.put(STORAGE, storageBucket);
        cred.put(SENDER_ID, senderId);
        cred.put(APP_ID, appId);
        cred.put(API_KEY, apiKey);
        cred.put(PROJECT_ID, projectId);
        cred.put(ORG_ID, orgId);
        cred.put(ENV_ID, env);
        cred.put(ORG_NAME, orgName);
        all.put(dbKey, cred);
        putOrgMap(KN_CRED, all);
    }

    /**
     * The credentials saved for a database key, named after the key; null when none are saved.
     */
    public static KNInstanceCredentials getDbCredentials(String dbKey) {
        HashMap<String, HashMap<String, String>> all = getOrgMap(KN_CRED);
        if (all == null || all.get(dbKey) == null) {
            return null;
        }
        HashMap<String, String> cred = all.get(dbKey);
        KNInstanceCredentials credentials = new KNInstanceCredentials();
        credentials.setDatabaseUrl(cred.get(DB_URL));
        credentials.setStorageBucket(cred.get(STORAGE));
        credentials.setSenderId(cred.get(SENDER_ID));
        credentials.setAppId(cred.get(APP_ID));
        credentials.setApiKey(cred.get(API_KEY));
        credentials.setProjectId(cred.get(PROJECT_ID) != null ? cred.get(PROJECT_ID) : "");
        credentials.setOrgName(cred.get(ORG_NAME));
        credentials.setFirebaseName(dbKey);
        return credentials;
    }
}
