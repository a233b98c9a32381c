/*
 * Declares the attendance model's calls: load a user's special field, cache check-in data by
 * attendance type, and release on destroy.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;

public interface AttendanceModelContract {
    void destroy();

    void getSpecialField(Context context, User user);

    void cacheCheckInData(Context context, User user, String attendanceType);
}
