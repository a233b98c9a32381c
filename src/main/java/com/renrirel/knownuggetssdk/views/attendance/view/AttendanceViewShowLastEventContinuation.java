/*
 * Fills the checked-in panel from the attendance task result, using only the element at index
 * zero. The project is stored on the view and also shown as the subtitle. The same formatted
 * creation time goes to both the title and the kiosk time text. Cancelled, faulted, null or empty
 * results leave the panel untouched.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.text.format.DateFormat;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the first returned attendance event in the checked-in panel: its project as the subtitle
 * and its creation time as the title and the kiosk last-event time text.
 */
class AttendanceViewShowLastEventContinuation implements Continuation<ArrayList<AttendanceEvent>, Object> {


    /**
     * No constructor sets this field, so it must be assigned before then runs.
     */
    AttendanceView attendanceView;

    @Override
    public Object then(Task<ArrayList<AttendanceEvent>> task) {
        if (!(task.isCancelled() || task.isFaulted())) {
            ArrayList arrayList = task.getResult();
            if (arrayList != null && !arrayList.isEmpty()) {
                AttendanceView.setLastEventProject(this.attendanceView, ((AttendanceEvent) arrayList.get(0)).getProject());
                AttendanceView.getSubtitleText(this.attendanceView).setText(AttendanceView.getLastEventProject(this.attendanceView));
                // createdAt is turned into text and parsed as epoch milliseconds; a non-numeric
                // value would throw NumberFormatException.
                long parseLong = Long.parseLong(String.valueOf(((AttendanceEvent) arrayList.get(0)).getCreatedAt()));
                // Lowercase am and pm markers are upper-cased, so 02:07 pm reads 02:07 PM.
                CharSequence replace = DateFormat.format("MMM dd hh:mm aaa", new Date(parseLong)).toString().replace("am", "AM").replace("pm", "PM");
                // The header and the last-event title are made visible only once there is an event
                // to show.
                AttendanceView.getKioskCheckInHeaderLayout(this.attendanceView).setVisibility(View.VISIBLE);
                AttendanceView.getLastEventTitleText(this.attendanceView).setVisibility(View.VISIBLE);
                AttendanceView.getTitleText(this.attendanceView).setText(replace);
                AttendanceView.getKioskLastEventTimeText(this.attendanceView).setText(replace);
            }
        }
        return null;
    }
}
