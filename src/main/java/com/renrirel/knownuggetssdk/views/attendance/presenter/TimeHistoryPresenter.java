/*
 * Passes time-history requests from the view to a model it creates itself, and relays the model's
 * results back. The constructor hands this presenter to the model, so results return through
 * onCacheDataReceived or onCacheDataRetrievingFailed.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.attendance.model.TimeHistoryModel;
import com.renrirel.knownuggetssdk.views.attendance.model.TimeHistoryModelContract;
import com.renrirel.knownuggetssdk.views.attendance.view.TimeHistoryViewContract;

import java.util.ArrayList;

/**
 * Connects the time history view to TimeHistoryModel. After destroy() both references are null and
 * later results are dropped.
 */
public class TimeHistoryPresenter implements TimeHistoryPresenterContract {

    private TimeHistoryViewContract view;
    private TimeHistoryModelContract model;

    public TimeHistoryPresenter(TimeHistoryViewContract view) {
        this.view = view;
        this.model = new TimeHistoryModel(this);
    }

    @Override
    public void getCacheData(Context context, User user) {
        if (model != null) {
            model.getCacheData(context, user);
        }
    }

    @Override
    public void destroy() {
        // The view is cleared before the model is destroyed. Any result the model delivers during
        // its own teardown therefore reaches no view.
        view = null;
        if (model != null) {
            model.destroy();
        }
        model = null;
    }

    /**
     * Called with the model's cached events, which go to the view unchanged.
     */
    public void onCacheDataReceived(ArrayList<AttendanceEvent> cacheEvents) {
        if (view != null) {
            view.onCacheDataReceived(cacheEvents);
        }
    }

    public void onCacheDataRetrievingFailed() {
        if (view != null) {
            view.onCacheDataRetrievingFailed();
        }
    }
}
