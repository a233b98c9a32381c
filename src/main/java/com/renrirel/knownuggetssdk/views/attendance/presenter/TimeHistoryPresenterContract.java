/*
 * Time-history presenter calls: load a user's cached data, and release on destroy.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;

public interface TimeHistoryPresenterContract {
    void getCacheData(Context context, User user);

    void destroy();
}
