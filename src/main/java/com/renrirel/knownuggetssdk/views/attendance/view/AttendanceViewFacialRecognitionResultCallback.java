/*
 * Receives the facial recognition answer for an uploaded image. Both outcomes hide the progress
 * view first. On success, it passes true to setFacialFailed and hands the response map, image
 * bytes and flag to handleFacialResponse. On failure, it passes false and shows a connection
 * error.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionCallback;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

class AttendanceViewFacialRecognitionResultCallback implements FacialRecognitionCallback {

    final AttendanceViewFacialRecognitionUploadCallback outer;

    AttendanceViewFacialRecognitionResultCallback(AttendanceViewFacialRecognitionUploadCallback facialRecognitionUploadCallback) {
        this.outer = facialRecognitionUploadCallback;
    }

    @Override
    public void onSuccess(@NotNull HashMap<?, ?> hashMap) {
        AttendanceView.hideProgressView(this.outer.attendanceView);
        AttendanceView.setFacialFailed(this.outer.attendanceView, true);
        // The response map is passed on as received; this callback reads none of its keys.
        AttendanceView.handleFacialResponse(this.outer.attendanceView, hashMap, this.outer.imageBytes, this.outer.flag);
    }

    @Override
    public void onFailed() {
        AttendanceView.hideProgressView(this.outer.attendanceView);
        AttendanceView.setFacialFailed(this.outer.attendanceView, false);
        AttendanceView.showErrorMessage(this.outer.attendanceView, "Failed to upload image to check. Check your interent connection!");
    }
}
