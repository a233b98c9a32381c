/*
 * Fills the last check-in headers from a task that lists attendance events. The first event's
 * project name and creation time are shown, and both check-in headers are made visible. A
 * cancelled or faulted task, a null list and an empty list all leave the views untouched.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.text.format.DateFormat;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;
import java.util.Date;

class ShiftAttendanceViewLastProjectCheckInContinuation implements Continuation<ArrayList<AttendanceEvent>, Object> {
	ShiftAttendanceView view;

	ShiftAttendanceViewLastProjectCheckInContinuation(ShiftAttendanceView view) {
		this.view = view;
	}

	@Override
	public Object then(Task<ArrayList<AttendanceEvent>> task) {
		if (!task.isCancelled() && !task.isFaulted()) {
			ArrayList<AttendanceEvent> events = task.getResult();
			if (events == null || events.isEmpty()) {
				return null;
			}

			ShiftAttendanceView.setLastCheckInProjectName(this.view, events.get(0).getProject());
			ShiftAttendanceView.getTvLastCheckedInProjectName(this.view).setText(ShiftAttendanceView.getLastCheckInProjectName(this.view));
			// createdAt is printed and then re-parsed as a long millisecond value; a value that
			// does not print as a number throws NumberFormatException.
			long createdAt = Long.parseLong(String.valueOf(events.get(0).getCreatedAt()));
			CharSequence formatted = DateFormat.format("MMM dd hh:mm aaa", new Date(createdAt));
			// The am/pm marker is upper-cased if it comes out lowercase, and the same string goes
			// to both time views.
			String time = formatted.toString().replace("am", "AM").replace("pm", "PM");
			ShiftAttendanceView.getCheckInHeader(this.view).setVisibility(View.VISIBLE);
			ShiftAttendanceView.getServiceCheckInHeader(this.view).setVisibility(View.VISIBLE);
			ShiftAttendanceView.getTvLastCheckedInTime(this.view).setText(time);
			ShiftAttendanceView.getTvServiceLastCheckedInTime(this.view).setText(time);
		}

		return null;
	}
}
