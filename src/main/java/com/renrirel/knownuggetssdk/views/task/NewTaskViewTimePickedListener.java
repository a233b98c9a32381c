/*
 * Time-picked callback that writes the hour and minute into a NewTaskView through its package
 * accessors, then refreshes the matching label and shows that date's remove button.
 */
package com.renrirel.knownuggetssdk.views.task;

import app.dialog.TimePickerFragment;

import android.view.View;
import android.widget.TimePicker;

import com.renrirel.knownuggetssdk.AppResources;

import java.util.Calendar;

class NewTaskViewTimePickedListener implements TimePickerFragment.TimePickedListener {

    /**
     * Must be set before the callback fires; the parameter named view hides this field, hence
     * this.view below.
     */
    NewTaskView view;
    boolean plannedStart;

    @Override
    public void onTimePicked(TimePicker view, int hourOfDay, int minute) {
        if (plannedStart) {
            Calendar calendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            // Keeps today's date, so only the time changes, and it has to be strictly later than
            // now. The minute is stored as picked, without rounding.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            if (calendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
                NewTaskView.setPlannedHour(this.view, hourOfDay);
                NewTaskView.setPlannedMinute(this.view, minute);
                NewTaskView.updatePlannedStartLabel(this.view);
                NewTaskView.getRemovePlannedStartButton(this.view).setVisibility(View.VISIBLE);
            } else {
                NewTaskView.toast(this.view, this.view.getContext().getString(AppResources.string.invalid_time));
            }
        } else {
            // Due times are stored without any check against planned start.
            NewTaskView.setDueHour(this.view, hourOfDay);
            NewTaskView.setDueMinute(this.view, minute);
            NewTaskView.updateDueDateLabel(this.view);
            NewTaskView.getRemoveDateButton(this.view).setVisibility(View.VISIBLE);
        }

    }
}
