/*
 * Receives the mask-recognition outcome for a check-out photo and decides whether the check-out
 * goes ahead. On success the label and confidence are stored under mlDetails in the view's
 * attendance extra map, and then processCheckOut gets the image bytes. On failure a dialog is
 * shown, and its listener either restarts the check-out or continues with an override. Model
 * download start and failure show and hide the llProgress overlay, and a download failure also
 * shows an error that depends on connectivity.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import app.attendance.ml.AttendanceMLHelper;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

class ShiftAttendanceViewCheckOutRecognitionCallback implements AttendanceMLHelper.ResultCallback {
	final ShiftAttendanceView attendanceView;
	final byte[] imageBytes;

	ShiftAttendanceViewCheckOutRecognitionCallback(ShiftAttendanceView attendanceView, byte[] imageBytes) {
		this.attendanceView = attendanceView;
		this.imageBytes = imageBytes;
	}

	@Override
	public void onImageRecognitionFailed(@NotNull String label, float confidence) {
		AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), R.string.retry, R.string.continue_wihtout_mask, R.string.failed_to_check_out, R.string.not_wearning_mask, true, true, new ShiftAttendanceViewCheckOutRecognitionFailedListener(this, label, confidence));
	}

	@Override
	public void onImageRecognitionSuccess(String label, float confidence) {
		// The extra map may be null; then nothing is recorded, but processCheckOut still runs.
		// Confidence is scaled to a whole percent by truncation, so 0.876 gives 87.
		if (ShiftAttendanceView.getAttendanceExtraMap(this.attendanceView) != null) {
			ShiftAttendanceView.hideProgress(this.attendanceView);
			HashMap<String, Object> mlDetails = new HashMap<>();
			mlDetails.put("label", label);
			mlDetails.put("confidence", (int)(confidence * 100));
			ShiftAttendanceView.getAttendanceExtraMap(this.attendanceView).put("mlDetails", mlDetails);
		}

		ShiftAttendanceView.processCheckOut(this.attendanceView, this.imageBytes);
	}

	@Override
	public void onModelDownloadFailed() {
		// A connected device gets a recognition error, while an offline one is told the download
		// failed.
		if (NetworkUtils.isConnected(this.attendanceView.getContext())) {
			ShiftAttendanceView.showErrorMessage(this.attendanceView, "Failed to recognise");
		} else {
			ShiftAttendanceView.showErrorMessage(this.attendanceView, "Failed to download config. Please check your internet connection");
		}

		// Hides the overlay shown when the download started.
		this.attendanceView.findViewById(R.id.llProgress).setVisibility(View.GONE);
	}

	@Override
	public void onModelDownloadStarted() {
		// Shows the overlay at 90% opacity.
		this.attendanceView.findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
		this.attendanceView.findViewById(R.id.llProgress).setAlpha(0.9F);
	}

	/**
	 * This label-less variant uses a listener that records only the override flag.
	 */
	public void onImageRecognitionFailed() {
		AlertDialogHelper.showTitleMessageDialog(this.attendanceView.getContext(), R.string.retry, R.string.continue_wihtout_mask, R.string.failed_to_check_out, R.string.not_wearning_mask, true, true, new ShiftAttendanceViewCheckOutUnlabelledFailureListener(this));
	}
}
