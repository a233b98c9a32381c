/*
 * Dialog listener for a check-out recognition failure that carries no label or confidence. Cancel
 * sets only mlOverride=true in the view's extra map, with no mlDetails entry, and calls
 * processCheckOut with the stored image. OK restarts the check-out through onCheckOutBtnClicked
 * with the view's current shift and beacon state.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

class ShiftAttendanceViewCheckOutUnlabelledFailureListener implements AlertDialogHelper.OkCancelListener {
	final ShiftAttendanceViewCheckOutRecognitionCallback parent;

	ShiftAttendanceViewCheckOutUnlabelledFailureListener(ShiftAttendanceViewCheckOutRecognitionCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCancelClicked() {
		// A null extra map skips the flag, but the check-out still runs.
		if (ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView) != null) {
			ShiftAttendanceView.hideProgress(this.parent.attendanceView);
			ShiftAttendanceView.getAttendanceExtraMap(this.parent.attendanceView).put("mlOverride", true);
		}

		ShiftAttendanceView.processCheckOut(this.parent.attendanceView, this.parent.imageBytes);
	}

	@Override
	public void onOkClicked() {
		ShiftAttendanceView attendanceView = this.parent.attendanceView;
		attendanceView.onCheckOutBtnClicked(ShiftAttendanceView.getShiftListItem(attendanceView), ShiftAttendanceView.getBeaconsList(attendanceView), ShiftAttendanceView.getBeaconNearMe(attendanceView), ShiftAttendanceView.getUserId(attendanceView), ShiftAttendanceView.getLastAttendanceEvent(attendanceView));
	}
}
