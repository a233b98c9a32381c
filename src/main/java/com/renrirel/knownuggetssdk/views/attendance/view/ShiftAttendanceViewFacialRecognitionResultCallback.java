package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionCallback;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Result of the recognition request. Both outcomes cancel the upload timeout and its progress
 * before setting the checked-in-out flag.
 */
class ShiftAttendanceViewFacialRecognitionResultCallback implements FacialRecognitionCallback {
	final ShiftAttendanceViewFacialImageUploadCallback parent;

	ShiftAttendanceViewFacialRecognitionResultCallback(ShiftAttendanceViewFacialImageUploadCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onFailed() {
		ShiftAttendanceView.cancelProgressTimeout(this.parent.attendanceView);
		ShiftAttendanceView.setCheckedInOut(this.parent.attendanceView, false);
		ShiftAttendanceView.showErrorMessage(this.parent.attendanceView, "Failed to upload image to check. Check your interent connection!");
	}

	@Override
	public void onSuccess(@NotNull HashMap<?, ?> result) {
		ShiftAttendanceView.cancelProgressTimeout(this.parent.attendanceView);
		ShiftAttendanceView.setCheckedInOut(this.parent.attendanceView, true);
		// Only success passes the result map, image bytes and check-in flag on to handleFacialRecognitionResult.
		ShiftAttendanceView.handleFacialRecognitionResult(this.parent.attendanceView, result, this.parent.imageBytes, this.parent.checkIn);
	}
}
