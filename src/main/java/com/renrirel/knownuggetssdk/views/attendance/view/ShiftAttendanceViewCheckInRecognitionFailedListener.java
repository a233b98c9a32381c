/*
 * Handles the two choices of the dialog shown when the check-in photo fails recognition. Cancel
 * keeps going: it records the rejected label, the confidence as a truncated percent and
 * mlOverride=true in the view's extra map, then calls runCheckIn with the same image. OK starts
 * the check-in over by calling onCheckInBtnClicked with the shift, beacons, nearby beacon, user id
 * and last event the view already holds.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

import java.util.HashMap;

class ShiftAttendanceViewCheckInRecognitionFailedListener implements AlertDialogHelper.OkCancelListener {
	final ShiftAttendanceViewCheckInRecognitionCallback parent;
	final String label;
	final float confidence;

	ShiftAttendanceViewCheckInRecognitionFailedListener(ShiftAttendanceViewCheckInRecognitionCallback parent, String label, float confidence) {
		this.parent = parent;
		this.label = label;
		this.confidence = confidence;
	}

	@Override
	public void onCancelClicked() {
		// With a null extra map nothing is recorded, yet the check-in still proceeds.
		if (ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView) != null) {
			ShiftAttendanceView.hideProgress(this.parent.attendanceView);
			HashMap<String, Object> mlDetails = new HashMap<>();
			mlDetails.put("label", this.label);
			mlDetails.put("confidence", (int)(this.confidence * 100));
			ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView).put("mlDetails", mlDetails);
			ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView).put("mlOverride", true);
		}

		ShiftAttendanceView.runCheckIn(this.parent.attendanceView, this.parent.imageBytes);
	}

	@Override
	public void onOkClicked() {
		ShiftAttendanceView attendanceView = this.parent.attendanceView;
		attendanceView.onCheckInBtnClicked(ShiftAttendanceView.getShiftListItem(attendanceView), ShiftAttendanceView.getBeaconsList(attendanceView), ShiftAttendanceView.getBeaconNearMe(attendanceView), ShiftAttendanceView.getUserId(attendanceView), ShiftAttendanceView.getLastAttendanceEvent(attendanceView));
	}
}
