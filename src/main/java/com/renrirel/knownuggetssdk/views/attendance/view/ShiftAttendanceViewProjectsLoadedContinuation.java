/*
 * Runs when the project list task finishes. Whatever the outcome, it first clears the projects
 * timeout handler and dismisses the project progress. Only a successful task goes on to
 * processProjectTask, with the dialog flag and the completion source.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.renrirel.knownuggetssdk.modelClasses.Project;

import java.util.List;

class ShiftAttendanceViewProjectsLoadedContinuation implements Continuation<List<Project>, Object> {
	ShiftAttendanceView view;
	TaskCompletionSource completionSource;
	boolean shouldShowDialog;

	ShiftAttendanceViewProjectsLoadedContinuation(ShiftAttendanceView view, boolean shouldShowDialog, TaskCompletionSource completionSource) {
		this.view = view;
		this.shouldShowDialog = shouldShowDialog;
		this.completionSource = completionSource;
	}

	@Override
	public Object then(Task<List<Project>> task) {
		// Passing null removes all pending callbacks and messages, so the timeout cannot fire
		// after the result.
		ShiftAttendanceView.getProjectsTimeOutHandler(this.view).removeCallbacksAndMessages(null);
		ShiftAttendanceView.dismissProjectProgress(this.view);
		if (!task.isCancelled() && !task.isFaulted()) {
			ShiftAttendanceView.processProjectTask(this.view, task, this.shouldShowDialog, this.completionSource);
		}

		return null;
	}
}
