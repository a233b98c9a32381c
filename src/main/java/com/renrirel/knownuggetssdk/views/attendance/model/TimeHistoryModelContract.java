/*
 * Time-history model calls: load a user's cached data, and release on destroy.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;

public interface TimeHistoryModelContract {
    void destroy();

    void getCacheData(Context context, User user);
}
