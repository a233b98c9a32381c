/*
 * Looks up display values inside JSON strings kept in the kn_pref preferences through
 * SharePrefUtils.getString. Each method parses the stored string with Gson into nested maps and
 * walks two levels. It returns null on blank input, a missing key or a value of the wrong type.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

public class SharedPrefMapResolveUtils {

    public static String getLocationName(Context context, String locationId) {

        if (locationId == null || locationId.isEmpty()) {
            return null;
        }

        // Expected shape is {locationId: {name: text}}. An empty stored string makes Gson return
        // null, which the check below covers. Malformed JSON makes Gson throw, and that is not
        // caught here.
        String orgLocationsString = SharePrefUtils.getString(context, "kn_pref", "orgLocations", "");

        LinkedTreeMap<String, Object> locationsMap = new Gson().fromJson(orgLocationsString, LinkedTreeMap.class);
        String locationName = null;
        if (locationsMap != null
                && locationsMap.get(locationId) != null
                && locationsMap.get(locationId) instanceof LinkedTreeMap) {
            LinkedTreeMap<String, Object> locationMap = (LinkedTreeMap<String, Object>) locationsMap.get(locationId);
            if (locationMap != null
                    && locationMap.get("name") != null
                    && locationMap.get("name") instanceof String
            ) {
                locationName = (String) locationMap.get("name");
            }
        }
        return locationName;
    }

    public static String getThumbnailUrl(Context context, String orgId, String categoryId) {
        if (orgId == null || categoryId == null || orgId.isEmpty() || categoryId.isEmpty()) {
            return null;
        }

        // Nested by category first, then by org: {categoryId: {orgId: url}}. So the lookup is
        // thumbnailsMap[categoryId][orgId], and the swapped order returns null.
        String defaultThumbnailString = SharePrefUtils.getString(context, "kn_pref", "defaultThumbnail", "");

        LinkedTreeMap<String, Object> thumbnailsMap = new Gson().fromJson(defaultThumbnailString, LinkedTreeMap.class);
        String thumbnailUrl = null;

        if (thumbnailsMap != null
                && thumbnailsMap.get(categoryId) != null
                && thumbnailsMap.get(categoryId) instanceof LinkedTreeMap) {
            LinkedTreeMap<String, Object> orgMap = (LinkedTreeMap<String, Object>) thumbnailsMap.get(categoryId);
            if (orgMap != null
                    && orgMap.get(orgId) != null
                    && orgMap.get(orgId) instanceof String
            ) {
                thumbnailUrl = (String) orgMap.get(orgId);
            }
        }
        return thumbnailUrl;
    }
}
