package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.DialogInterface;

/**
 * Dialog click listener whose onClick ignores both the dialog and the button index.
 */
class ShiftAttendanceViewNoOpDialogClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
