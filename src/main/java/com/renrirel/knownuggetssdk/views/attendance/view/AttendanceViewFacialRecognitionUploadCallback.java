/*
 * Continues a facial check after the image upload. Once the upload succeeds, the returned string
 * and the stored facial id go to the recognition request. That request's result callback reads
 * this object's view, bytes and flag. If the upload fails, this hides the progress view, passes
 * false to setFacialFailed and shows an error.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;

class AttendanceViewFacialRecognitionUploadCallback implements AttendanceView.FacialRecognitionImageUploadCallback {

    final AttendanceView attendanceView;
    final String facialId;
    final byte[] imageBytes;
    final boolean flag;

    AttendanceViewFacialRecognitionUploadCallback(AttendanceView attendanceView, String facialId, byte[] imageBytes, boolean flag) {
        this.attendanceView = attendanceView;
        this.facialId = facialId;
        this.imageBytes = imageBytes;
        this.flag = flag;
    }

    @Override
    public void onImageUploaded(String str) {
        // No recognition request is made unless the upload succeeds.
        FacialRecognitionHelper.Companion.requestFacialRecognition(str, this.facialId, new AttendanceViewFacialRecognitionResultCallback(this), this.attendanceView.getContext());
    }

    @Override
    public void onImageUploadFailed() {
        AttendanceView.hideProgressView(this.attendanceView);
        AttendanceView.setFacialFailed(this.attendanceView, false);
        AttendanceView.showErrorMessage(this.attendanceView, "Failed to upload image. Check your internet connection!");
    }
}
