/*
 * Handles the project search dialog for a ShiftAttendanceView. Clearing the selection hides the
 * reset layout and returns the view to normal attendance. Choosing a project stores its name,
 * shows it on the select-project text, marks the view as set from project selection, may start
 * observing the attendance cache, and saves the choice.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import app.dialog.ProjectSearchDialog;

import com.renrirel.knownuggetssdk.modelClasses.Project;

class ShiftAttendanceViewProjectSelectionListener implements ProjectSearchDialog.ProjectListener {
	ShiftAttendanceView view;

	ShiftAttendanceViewProjectSelectionListener(ShiftAttendanceView view) {
		this.view = view;
	}

	@Override
	public void onClearSelectionClicked() {
		ShiftAttendanceView.hideResetLayout(this.view);
		ShiftAttendanceView.restoreNormalAttendance(this.view);
	}

	@Override
	public void onProjectSelected(Project project) {
		ShiftAttendanceView.setCheckInProjectName(this.view, project.getName());
		ShiftAttendanceView.getTvSelectProject(this.view).setText(ShiftAttendanceView.getCheckInProjectName(this.view));
		// The flag is set before the cache observer and the save below run, so both of them see it
		// set.
		ShiftAttendanceView.setFromProjectSelection(this.view, true);
		// Runs only with MS nav off, add-another set and a normal user present; the event text is
		// the project name plus the special-field value.
		if (!ShiftAttendanceView.isMSNavEnabled(this.view) && ShiftAttendanceView.isAddAnother(this.view) && ShiftAttendanceView.getNormalAttendanceUser(this.view) != null) {
			ShiftAttendanceView.observeAttendanceCache(this.view, ShiftAttendanceView.getCheckInProjectName(this.view) + ShiftAttendanceView.resolveSpecialFieldValue(this.view), ShiftAttendanceView.getNormalAttendanceUser(this.view));
		}

		ShiftAttendanceView.saveCheckInProject(this.view);
	}
}
