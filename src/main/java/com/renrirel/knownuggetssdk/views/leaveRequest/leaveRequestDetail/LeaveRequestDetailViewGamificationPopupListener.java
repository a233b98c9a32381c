/*
 * Handles the OK button of a gamification popup shown over a leave request detail view. In new or
 * edit mode it sets the host activity's result to RESULT_OK and finishes that activity. In any
 * other mode it runs the view's own back handling instead. It reads the view's mode flags and host
 * activity only through static accessors on LeaveRequestDetailView.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.app.Activity;

import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;

class LeaveRequestDetailViewGamificationPopupListener implements GamificationPopupUtils.GamificationPopupListener {

    LeaveRequestDetailView detailView;

    LeaveRequestDetailViewGamificationPopupListener(LeaveRequestDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onOkClicked() {
        if (LeaveRequestDetailView.isNewFlag(detailView)) {
            // With no host activity attached, new or edit mode does nothing at all, and the back
            // handling is not tried as a fallback.
            if (LeaveRequestDetailView.getHostActivity(detailView) != null) {
                LeaveRequestDetailView.getHostActivity(detailView).setResult(Activity.RESULT_OK);
                LeaveRequestDetailView.getHostActivity(detailView).finish();
            }

        } else {
            if (LeaveRequestDetailView.isEditFlag(detailView)) {
                if (LeaveRequestDetailView.getHostActivity(detailView) != null) {
                    LeaveRequestDetailView.getHostActivity(detailView).setResult(Activity.RESULT_OK);
                    LeaveRequestDetailView.getHostActivity(detailView).finish();
                }
            } else {
                detailView.onBackPressed();
            }
        }
    }
}
