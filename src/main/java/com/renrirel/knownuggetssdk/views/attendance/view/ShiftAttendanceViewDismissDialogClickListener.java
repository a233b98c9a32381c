/*
 * Holds one AlertDialog, passed in at construction, and closes it each time the view this listener
 * is set on is clicked.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Button handler that only dismisses the given dialog.
 */
class ShiftAttendanceViewDismissDialogClickListener implements View.OnClickListener {
	/**
	 * Set only by the constructor; a null dialog would make onClick throw a NullPointerException.
	 */
	AlertDialog dialog;

	ShiftAttendanceViewDismissDialogClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View clickedView) {
		this.dialog.dismiss();
	}
}
