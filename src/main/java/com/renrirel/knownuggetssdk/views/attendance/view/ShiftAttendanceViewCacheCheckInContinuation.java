/*
 * Caches a check-in once the task yields a string, then reports success for that check type. The
 * string goes first into cacheCheckIn along with zero coordinates and the view's beacons,
 * device-time setting, notes, placeholder, user key and extra map, then onCheckInSuccess follows.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;

class ShiftAttendanceViewCacheCheckInContinuation implements Continuation<String, Object> {
	/**
	 * The same value is passed to both the cache call and the success report.
	 */
	String checkType;
	ShiftAttendanceView view;

	ShiftAttendanceViewCacheCheckInContinuation(ShiftAttendanceView view, String checkType) {
		this.view = view;
		this.checkType = checkType;
	}

	@Override
	public Object then(Task<String> task) {
		// The task's string is used as it comes and becomes cacheCheckIn's first argument.
		String result = task.getResult();
		// Caches the event with 0.0 latitude and longitude, trimmed note text and the normal
		// attendance user's key. That user must be set before this runs.
		NormalAttendanceHelper.cacheCheckIn(result, this.view.getContext(), 0.0D, 0.0D, null, this.checkType, ShiftAttendanceView.getBeaconsName(this.view), ShiftAttendanceView.getBeaconNearMe(this.view), false, ShiftAttendanceView.isAllowFetchingDeviceTime(this.view), ShiftAttendanceView.getNotesEditText(this.view).getText().toString().trim(), ShiftAttendanceView.getSpecialFieldPlaceholder(this.view), "", ShiftAttendanceView.getNormalAttendanceUser(this.view).getKey(), null, null, null, ShiftAttendanceView.getAttendanceExtraMap(this.view));
		// Runs only after cacheCheckIn returns.
		ShiftAttendanceView.onCheckInSuccess(this.view, this.checkType);
		return null;
	}
}
