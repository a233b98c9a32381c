/*
 * Records geofence-triggered attendance for the current user. checkIn writes a checkIn event under
 * a newly generated push key and caches that key with NormalAttendanceHelper. checkOut writes the
 * matching checkOut, keyed as "<key>||out" when a cached check-in key is passed, and then clears
 * the cache. The key cached by checkIn is the link that checkOut expects as
 * cachedCheckInReferenceKey.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GeofenceAttendanceFbHelper {

    public static void checkIn(Context context, double latitude, double longitude, String address, String projectName) {
        User user = DataUtils.getUser(context);
        DatabaseReference databaseReference = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("attendanceEvents")
                .child(Helper.getUserUid(context));

        // push().getKey() only generates a unique, time-ordered key on the client. Nothing is
        // stored until setValue below, and the same key is then cached locally.
        String mCheckedInReferenceKey = databaseReference.push().getKey();
        Date date = new Date();
        HashMap<String, Object> dataMap = new HashMap<>();
        HashMap<String, Object> loc = new HashMap<>();
        loc.put("latitude", latitude);
        loc.put("longitude", longitude);
        loc.put("address", address);

        dataMap.put("event", "checkIn");
        dataMap.put("location", loc);
        dataMap.put("createdAt", date.getTime());
        dataMap.put("autoAttendance", true);
        dataMap.put("project", projectName);
        databaseReference.child(mCheckedInReferenceKey).setValue(dataMap);

        // Caches the check-in with an empty list and empty, null or false values for the remaining
        // fields, since this geofence path supplies only coordinates, address and project.
        NormalAttendanceHelper.cacheCheckIn(mCheckedInReferenceKey, context, latitude, longitude,
                address, projectName, new ArrayList<>(),
                null, false, Boolean.FALSE,
                "", "", "", null, null, null,
                null,null);
    }

    public static void checkOut(Context context, double latitude, double longitude,
                                String address, String projectName, String cachedCheckInReferenceKey) {
        Date date = new Date();
        HashMap<String, Object> dataMap = new HashMap<>();
        HashMap<String, Object> loc = new HashMap<>();
        loc.put("latitude", latitude);
        loc.put("longitude", longitude);
        loc.put("address", address);

        dataMap.put("event", "checkOut");
        dataMap.put("location", loc);
        dataMap.put("createdAt", date.getTime());
        dataMap.put("autoAttendance", true);
        dataMap.put("project", projectName);

        // A null or empty key is treated the same as having no check-in: no link field is written
        // and a push key becomes the record key.
        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            dataMap.put("clockInReferenceKey", cachedCheckInReferenceKey);
        }

        DatabaseReference databaseReference;
        User user = DataUtils.getUser(context);
        if (cachedCheckInReferenceKey != null && !cachedCheckInReferenceKey.isEmpty()) {
            // checkout linked to the cached check-in
            databaseReference = Helper.clientOrgRef(context)
                    .child(user.getOrganization())
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .child(cachedCheckInReferenceKey + "||out");
        } else {
            // checkout without a check-in reference
            databaseReference = Helper.clientOrgRef(context)
                    .child(user.getOrganization())
                    .child("attendanceEvents")
                    .child(Helper.getUserUid(context))
                    .push();
        }
        databaseReference.setValue(dataMap);

        // Runs right after the write is queued, whichever key was chosen, without waiting for the
        // write to finish.
        NormalAttendanceHelper.deleteCachedCheckIn(cachedCheckInReferenceKey, context, null);
    }
}
