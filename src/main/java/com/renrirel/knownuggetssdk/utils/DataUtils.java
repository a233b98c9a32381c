/*
 * Static helpers for the SDK's user data and stored settings. getUser reconciles the static
 * Helper.user with the copy in shared preferences, then fills a missing key from the stored uid
 * and a missing organization from the "primary_org" setting. Getter and setter pairs share one
 * "Knownuggets" preferences file through SharePrefUtils, each under its own key and with a default
 * when unset. The other methods coerce untyped values, sort or filter user lists, and build an
 * order-independent key from two strings.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUtils {

    /**
     * Returns the value cast when it is a String, and null for any other type or for null.
     */
    @Nullable
    public static String convertObjectToString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    /**
     * Anything that is not a Boolean, null included, becomes false, so callers never get null.
     */
    public static Boolean convertObjectToBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static User getUser(Context context) {

        User myUser = null;

        // tries to verify the user variable and restores user if null
        if (Helper.user != null && !Helper.user.equals(Helper.getUserFromSharedPrefs(context))) {
            Helper.user = Helper.getUserFromSharedPrefs(context);
        }

        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);

        if (user != null) {

            // The fills write onto the resolved object itself, which is Helper.user whenever the
            // cache is set, so they persist in the cache.
            if (user.getKey() == null || user.getKey().isEmpty()) {
                user.setKey(Helper.getUserUid(context));
            }

            if (user.getOrganization() == null || user.getOrganization().isEmpty()) {
                user.setOrganization(DataUtils.getOrganization(context));
            }

            myUser = user;
        } else {

            // With no user anywhere, a minimal user holding only the uid and organization is built
            // for authenticated sessions; otherwise the method returns null.
            if (Helper.isAuthenticated(context)) {
                myUser = new User();
                myUser.setKey(Helper.getUserUid(context));
                myUser.setOrganization(DataUtils.getOrganization(context));
            }

        }

        return myUser;
    }

    public static void sortUsersByName(List<com.renrirel.knownuggetssdk.modelClasses.User> users) {
        Collections.sort(users, new Comparator<com.renrirel.knownuggetssdk.modelClasses.User>() {
            @Override
            public int compare(com.renrirel.knownuggetssdk.modelClasses.User lhs, com.renrirel.knownuggetssdk.modelClasses.User rhs) {
                // Case-insensitive by first name, e.g. "amy" before "Bob"; every element needs a
                // non-null first name, since compareToIgnoreCase is called on it.
                return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
            }
        });
    }

    public static void setCurrentScoobyOrgId(Context context, String orgId) {
        SharePrefUtils.set(context, "Knownuggets", "scooby_org_id", orgId);
    }

    public static String getCurrentScoobyOrgId(Context context) {
        return SharePrefUtils.getString(context, "Knownuggets", "scooby_org_id", "");
    }

    public static ArrayList<com.renrirel.knownuggetssdk.modelClasses.User> getUsersListForKioskAttendance(List<com.renrirel.knownuggetssdk.modelClasses.User> mUserList) {
        ArrayList<com.renrirel.knownuggetssdk.modelClasses.User> userList = new ArrayList<>();
        // Null or empty input yields a new empty list, never null.
        if (mUserList == null || mUserList.isEmpty()) {
            return userList;
        }
        for (com.renrirel.knownuggetssdk.modelClasses.User user: mUserList) {
            // Both branches apply the same active, non-kiosk test, so the net rule is a non-empty
            // first name with the last name optional: first "Ann", last null, active and not kiosk
            // is kept by the second branch, while an empty first name is dropped.
            if (user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()) {
                if (!user.isIsKiosk() && user.isIsActive()) {
                    userList.add(user);
                }
            } else if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                if (!user.isIsKiosk() && user.isIsActive()) {
                    userList.add(user);
                }
            }
        }
        return userList;
    }

    public static void setRoster(Context context, long roster) {
        SharePrefUtils.set(context, "Knownuggets", "roster", roster);
    }

    public static long getRoster(Context context) {
        return SharePrefUtils.getLong(context, "Knownuggets", "roster", 0L);
    }

    public static String getGoogleApiKey(Context context) {
        return SharePrefUtils.getString(context, "Knownuggets", "google_api_key", "");
    }

    public static void saveGoogleApiKey(Context context, String key) {
        SharePrefUtils.set(context, "Knownuggets", "google_api_key", key);
    }

    // Joins both strings in ascending order, separated by "||"
    public static String sortTwoString(String string1, String string2) {

        // A null adds nothing before the "||", so ("b", null) and (null, "b") both give "||b".
        if (string1 == null && string2 == null) {
            return "||";
        } else if (string1 == null) {
            return "||" + string2;
        } else if (string2 == null) {
            return "||" + string1;
        } else {
            // compareTo is case-sensitive: ("bob", "amy") gives "amy||bob", and equal strings give
            // the same result either way.
            return string1.compareTo(string2) < 0 ? string1 + "||" + string2 : string2 + "||" + string1;
        }

    }

    public static String getOrganization(Context context) {
        // Gives an empty string when nothing is stored, and getUser then writes that onto the
        // user.
        return SharePrefUtils.getString(context, "Knownuggets", "primary_org", "");
    }

    public static void savePrimaryOrganization(Context context, String organization) {
        SharePrefUtils.set(context, "Knownuggets", "primary_org", organization);
    }
}
