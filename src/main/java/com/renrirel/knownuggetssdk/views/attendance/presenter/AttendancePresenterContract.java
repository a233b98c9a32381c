/*
 * Declares the attendance presenter's operations. These cache a check-in, perform check-in and
 * check-out with location, photo, beacon, project and extra properties, load or change the special
 * field, and release on destroy.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;
import java.util.HashMap;

public interface AttendancePresenterContract {
    void cacheCheckInData(Context context, String placeholder);

    /**
     * Coordinates come before accuracy here. The image bytes, the beacons found and the closest
     * beacon travel with the request, and results come back through the multi-callbacks argument.
     */
    void checkIn(Context context, double latitude, double longitude, String accuracy,
                 byte[] imageBytes, String photoNameRef, ArrayList<KBeacon> beaconList, KBeacon closestBeacon,
                 boolean showSchedules, String eventName, Boolean userTeamsCheck,
                 String placeholder, String asUser, String schedule, Object sharedWith, Project project,
                 boolean needPhoto, HashMap<String, Object> properties,
                 AttendanceView.AttendanceMultiCallbacks multiCallbacks);

    /**
     * Unlike checkIn, accuracy precedes latitude and longitude, and a special field and the key of
     * the user acted for are also passed.
     */
    void checkOut(Context context, String accuracy, double latitude, double longitude, String specialField,
                  byte[] imageBytes, String photoNameRef, ArrayList<KBeacon> beaconList, KBeacon closestBeacon,
                  boolean calc, String eventName, Boolean userTeamCheck, String asUser, String asUserKey,
                  Project project, boolean needPhoto, HashMap<String, Object> properties,
                  AttendanceView.AttendanceMultiCallbacks multiCallbacks);

    void destroy();

    void getSpecialField(Context context);

    void onSpecialFieldChange(String placeholder);
}
