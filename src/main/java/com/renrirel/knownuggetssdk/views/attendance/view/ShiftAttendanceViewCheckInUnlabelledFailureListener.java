/*
 * Dialog listener for a recognition failure that carries no label or confidence. Cancel sets only
 * mlOverride=true in the view's extra map, with no mlDetails entry, and calls runCheckIn with the
 * stored image. OK restarts the check-in through onCheckInBtnClicked with the view's current shift
 * and beacon state.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

class ShiftAttendanceViewCheckInUnlabelledFailureListener implements AlertDialogHelper.OkCancelListener {
	final ShiftAttendanceViewCheckInRecognitionCallback parent;

	ShiftAttendanceViewCheckInUnlabelledFailureListener(ShiftAttendanceViewCheckInRecognitionCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCancelClicked() {
		// A null extra map skips the flag, but the check-in still runs.
		if (ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView) != null) {
			ShiftAttendanceView.hideProgress(this.parent.attendanceView);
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
