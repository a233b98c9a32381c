/*
 * Handles the result of on-device image recognition for a check-in. On success, it records the
 * label and confidence in the view's extra map and calls doCheckIn with the same image bytes. On
 * failure, it shows a retry-or-continue dialog whose listener decides whether to check in anyway.
 * The model download callbacks show or hide the progress layout, and a failed download picks its
 * error text by network state.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import app.attendance.ml.AttendanceMLHelper;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

class AttendanceViewCheckInRecognitionCallback implements AttendanceMLHelper.ResultCallback {

    final AttendanceView attendanceView;
    final byte[] imageBytes;

    AttendanceViewCheckInRecognitionCallback(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onImageRecognitionFailed(@NotNull String str, float f) {
        // The label and score go to the dialog listener so they can still be recorded if the user
        // goes on anyway.
        AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), AppResources.string.retry, AppResources.string.continue_wihtout_mask, AppResources.string.failed_to_check_in, AppResources.string.not_wearning_mask, true, true, new AttendanceViewCheckInRecognitionFailedDetailsListener(this, str, f));
    }

    /**
     * This variant has no label or score, so its listener can only add the override marker.
     */
    public void onImageRecognitionFailed() {
        AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), AppResources.string.retry, AppResources.string.continue_wihtout_mask, AppResources.string.failed_to_check_in, AppResources.string.not_wearning_mask, true, true, new AttendanceViewCheckInRecognitionFailedListener(this));
    }

    @Override
    public void onImageRecognitionSuccess(String str, float f) {
        // Without an extra map the details are dropped, but doCheckIn still runs.
        if (AttendanceView.getExtraMap(this.attendanceView) != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("label", str);
            // Confidence is stored as a whole percentage, truncated toward zero: 0.876 becomes 87.
            hashMap.put("confidence", Integer.valueOf((int) (f * 100.0f)));
            AttendanceView.getExtraMap(this.attendanceView).put("mlDetails", hashMap);
        }
        AttendanceView.doCheckIn(this.attendanceView, this.imageBytes);
    }

    @Override
    public void onModelDownloadStarted() {
        this.attendanceView.findViewById(AppResources.id.llProgress).setVisibility(View.VISIBLE);
        this.attendanceView.findViewById(AppResources.id.llProgress).setAlpha(0.9f);
    }

    @Override
    public void onModelDownloadFailed() {
        // When the device is connected, the message speaks of recognition. Only when it is offline
        // does the message ask the user to check the connection.
        if (NetworkUtils.isConnected(this.attendanceView.getContext())) {
            AttendanceView.showErrorMessage(this.attendanceView, "Failed to recognise");
        } else {
            AttendanceView.showErrorMessage(this.attendanceView, "Failed to download config. Please check your internet connection");
        }
        this.attendanceView.findViewById(AppResources.id.llProgress).setVisibility(View.GONE);
    }
}
