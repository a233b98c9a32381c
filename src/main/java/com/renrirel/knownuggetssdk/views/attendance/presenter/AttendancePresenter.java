/*
 * Connects the attendance screen to its data sources. It builds its own AttendanceModel, passes
 * the special-field placeholder from that model to the view, and sends check-in and check-out
 * requests to NormalAttendanceHelper. Each helper task yields a result string: a non-empty one
 * goes to the caller's multi-check callbacks and triggers the gamification popup, while an empty
 * or missing one reports onError. User lookups go through DataUtils, and model calls are skipped
 * when no user is stored. destroy drops the view and tears down the model, after which
 * model-driven calls do nothing.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.attendance.model.AttendanceModel;
import com.renrirel.knownuggetssdk.views.attendance.model.AttendanceModelContract;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceViewContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendancePresenter implements AttendancePresenterContract {

    /**
     * Both are cleared by destroy, after which getView and getModel return null, so every use
     * checks first.
     */
    private AttendanceViewContract view;
    private AttendanceModelContract model;


    public AttendancePresenter(AttendanceViewContract view) {
        this.view = view;
        // The model keeps this presenter as its callback target, forming a cycle that destroy
        // breaks from both sides.
        this.model = new AttendanceModel(this);
    }

    private AttendanceModelContract getModel() {
        return this.model;
    }

    private AttendanceViewContract getView() {
        return this.view;
    }

    @Override
    public void cacheCheckInData(Context context, String placeholder) {
        // When no user is stored no model call is made, so nothing is cached in that case.
        User user = DataUtils.getUser(context);
        if (user != null && getModel() != null) {
            // placeholder becomes the attendanceType string that the model pushes under the cache
            // node.
            getModel().cacheCheckInData(context, user, placeholder);
        }
    }

    @Override
    public void checkIn(
            Context context, double latitude, double longitude, String accuracy,
            byte[] imageBytes, String photoNameRef, ArrayList<KBeacon> beaconList, KBeacon closestBeacon,
            boolean showSchedules, String eventName, Boolean userTeamsCheck,
            String placeholder, String asUser, String schedule, Object sharedWith, Project project, boolean needPhoto, HashMap<String, Object>
                    properties, final
            AttendanceView.AttendanceMultiCallbacks multiCallbacks

    ) {

        // A null is passed between asUser and schedule, and needPhoto goes before project, so the
        // helper's argument order differs from this method's parameters.
        NormalAttendanceHelper.checkIn(
                context, latitude, longitude, accuracy, imageBytes,
                photoNameRef, beaconList, closestBeacon, showSchedules, eventName,
                userTeamsCheck, placeholder, asUser, null, schedule, sharedWith, needPhoto, project, properties
        ).continueWith((Continuation<String, Object>) task -> {
                    // Success needs a non-null, non-empty result from a task that was neither
                    // cancelled nor faulted. For example, a faulted task, or one that finished
                    // with an empty string, goes to onError.
                    if (task.getResult() != null && !task.getResult().isEmpty() && !task.isCancelled() && !task.isFaulted()) {
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            if (multiCallbacks != null) {
                                multiCallbacks.multiCheckedIn(task.getResult());
                            }
                            // The popup is shown on every success, even when no callbacks were
                            // supplied.
                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(
                                    context, task.getResult(), AppResources.string.gam_checkin, "checkIn"
                            );
                        }
                    } else {
                        if (multiCallbacks != null) {
                            multiCallbacks.onError();
                        }
                    }

                    // The continuation's own result is not used, so it returns null.
                    return null;
                }
        );
    }

    @Override
    public void checkOut(
            final Context context,

            String accuracy,
            double latitude,
            double longitude,
            String specialField,
            byte[] imageBytes,
            String photoNameRef,
            ArrayList<KBeacon> beaconList,
            com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon closestBeacon,
            boolean calc,
            String eventName,
            Boolean userTeamCheck,
            String asUser,
            String asUserKey,
            Project project,
            boolean needPhoto,
            HashMap<String, Object> properties,
            final AttendanceView.AttendanceMultiCallbacks multiCallbacks) {

        // Unlike checkIn, accuracy comes before the coordinates, matching this method's own
        // parameter order, and an empty string fills the slot after asUserKey.
        NormalAttendanceHelper.checkOut(
                context, accuracy, latitude, longitude, specialField, imageBytes,
                photoNameRef, beaconList, closestBeacon, calc, eventName,
                userTeamCheck, asUser, asUserKey, "", needPhoto, project, properties

        ).continueWith((Continuation<String, Object>) task -> {
                    // Only the result is tested here. A faulted or cancelled Bolts task has a null
                    // result, so it still reaches onError.
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        if (multiCallbacks != null) {
                            multiCallbacks.multiCheckedOut(task.getResult());
                        }
                        NormalAttendanceHelper.
                                showCheckInCheckOutGamificationPopup(
                                        context, task.getResult(), AppResources.string.gam_checkout, "checkOut"
                                );
                    } else {
                        if (multiCallbacks != null) {
                            multiCallbacks.onError();
                        }
                    }

                    return null;
                }
        );
    }

    @Override
    public void destroy() {
        // The view is dropped before the model is destroyed; the model then clears its presenter
        // and listener, so no further onSpecialFieldChange arrives here.
        view = null;
        if (model != null) {
            model.destroy();
        }
        model = null;
    }

    @Override
    public void getSpecialField(Context context) {
        // As in cacheCheckInData, without a stored user the listener is never set up and the view
        // keeps its current state.
        User user = DataUtils.getUser(context);
        if (user != null && getModel() != null) {
            getModel().getSpecialField(context, user);
        }
    }

    @Override
    public void onSpecialFieldChange(String placeholder) {
        // Null means the field is absent, not a string, or the listen was cancelled; the view then
        // hides the add-another control and shows an empty field. A value such as "Room" shows the
        // control and that text.
        if (placeholder == null) {
            if (getView() != null) {
                getView().hideAddAnother();
                getView().showSpecialField("");
            }
        } else {
            if (getView() != null) {
                getView().showAddAnother();
                getView().showSpecialField(placeholder);
            }
        }
    }

}
