/*
 * Click handler that takes the user from a prompt dialog to the device's location source settings
 * screen, launching it with the context given at construction.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog before opening the system location settings.
 */
class ShiftAttendanceViewLocationSettingsClickListener implements View.OnClickListener {
	Context context;
	AlertDialog dialog;

	ShiftAttendanceViewLocationSettingsClickListener(Context context, AlertDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View clickedView) {
		this.dialog.dismiss();
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context must be able to start activities on
		// its own, as an Activity can.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		this.context.startActivity(intent);
	}
}
