/*
 * Handles the result of on-device image recognition for a check-out. On success, it writes the
 * label and percentage confidence under mlDetails in the extra map, if one exists, then calls
 * doCheckOut with the same image bytes. On failure, it opens a dialog titled for check-out whose
 * listener either hides the progress view or checks out anyway with an override marker. The model
 * download callbacks show the progress layout at 0.9 alpha, or hide it with an error chosen by
 * network state.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import app.attendance.ml.AttendanceMLHelper;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

class AttendanceViewCheckOutRecognitionCallback implements AttendanceMLHelper.ResultCallback {

    final AttendanceView attendanceView;
    final byte[] imageBytes;

    AttendanceViewCheckOutRecognitionCallback(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    /**
     * This variant is used when no label or score is available, so its listener can only add the
     * override marker.
     */
    public void onImageRecognitionFailed() {
        AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), AppResources.string.retry, AppResources.string.continue_wihtout_mask, AppResources.string.failed_to_check_out, AppResources.string.not_wearning_mask, true, true, new AttendanceViewCheckOutRecognitionFailedListener(this));
    }

    @Override
    public void onImageRecognitionSuccess(String str, float f) {
        if (AttendanceView.getExtraMap(this.attendanceView) != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("label", str);
            // For example, a score of 0.999 is stored as 99, not rounded to 100.
            hashMap.put("confidence", Integer.valueOf((int) (f * 100.0f)));
            AttendanceView.getExtraMap(this.attendanceView).put("mlDetails", hashMap);
        }
        AttendanceView.doCheckOut(this.attendanceView, this.imageBytes);
    }

    @Override
    public void onModelDownloadStarted() {
        this.attendanceView.findViewById(AppResources.id.llProgress).setVisibility(View.VISIBLE);
        this.attendanceView.findViewById(AppResources.id.llProgress).setAlpha(0.9f);
    }

    @Override
    public void onModelDownloadFailed() {
        // The connectivity check only changes the message; the progress layout is hidden in both
        // cases.
        if (NetworkUtils.isConnected(this.attendanceView.getContext())) {
            AttendanceView.showErrorMessage(this.attendanceView, "Failed to recognise");
        } else {
            AttendanceView.showErrorMessage(this.attendanceView, "Failed to download config. Please check your internet connection");
        }
        this.attendanceView.findViewById(AppResources.id.llProgress).setVisibility(View.GONE);
    }

    @Override
    public void onImageRecognitionFailed(@NotNull String str, float f) {
        // The label and score travel to the listener so a continue-anyway choice can still record
        // them.
        AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), AppResources.string.retry, AppResources.string.continue_wihtout_mask, AppResources.string.failed_to_check_out, AppResources.string.not_wearning_mask, true, true, new AttendanceViewCheckOutRecognitionFailedDetailsListener(this, str, f));
    }
}
