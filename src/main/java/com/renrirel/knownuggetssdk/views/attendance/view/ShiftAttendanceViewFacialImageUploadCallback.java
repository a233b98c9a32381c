/*
 * Handles the upload of an attendance photo. Once uploaded, the returned image URL and this
 * object's key go to FacialRecognitionHelper.requestFacialRecognition, and its
 * ShiftAttendanceViewFacialRecognitionResultCallback reads imageBytes and checkIn back from this
 * object. An upload failure ends the flow here with an error message.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;

class ShiftAttendanceViewFacialImageUploadCallback implements AttendanceView.FacialRecognitionImageUploadCallback {
	final ShiftAttendanceView attendanceView;
	final String key;
	final byte[] imageBytes;
	final boolean checkIn;

	ShiftAttendanceViewFacialImageUploadCallback(ShiftAttendanceView attendanceView, String key, byte[] imageBytes, boolean checkIn) {
		this.attendanceView = attendanceView;
		this.key = key;
		this.imageBytes = imageBytes;
		this.checkIn = checkIn;
	}

	@Override
	public void onImageUploadFailed() {
		// Upload failure mirrors recognition failure: the upload timeout is cancelled, the flag is
		// cleared and an error is shown.
		ShiftAttendanceView.cancelProgressTimeout(this.attendanceView);
		ShiftAttendanceView.setCheckedInOut(this.attendanceView, false);
		ShiftAttendanceView.showErrorMessage(this.attendanceView, "Failed to upload image. Check your internet connection!");
	}

	@Override
	public void onImageUploaded(String imageUrl) {
		// The result callback is given this object itself and reads its final fields when
		// recognition finishes.
		FacialRecognitionHelper.Companion.requestFacialRecognition(imageUrl, this.key, new ShiftAttendanceViewFacialRecognitionResultCallback(this), this.attendanceView.getContext());
	}
}
