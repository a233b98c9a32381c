/*
 * Reacts to the cached-attendance lookup that runs once the shift record has loaded during a
 * clock-in. A null cached event means no clock-in is recorded yet. In that case it shows
 * gamification feedback on a first clock-in, writes the event data and arms a five-second
 * fallback. A non-null event ends the flow with an error toast. The success listener and the
 * delayed task both read state through refListener, and the shared completed flag decides which of
 * them does its work.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.widget.Toast;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftListHelper;

import java.util.Date;
import java.util.HashMap;

class CacheResponseListener implements ShiftListHelper.AttendanceCacheListenr {
    final ShiftRefValueListener refListener;
    /**
     * Shift record value from ShiftRefValueListener's snapshot, passed on to updateShiftDetail by
     * both follow-up paths.
     */
    final HashMap shiftData;

    CacheResponseListener(ShiftRefValueListener refListener,
                          HashMap shiftData) {
        this.refListener = refListener;
        this.shiftData = shiftData;
    }

    @Override
    public void onDbFailure() {
        NormalAttendanceHelper.setCheckingCompleted(true);
    }

    @Override
    public void onFailure() {
        NormalAttendanceHelper.setCheckingCompleted(true);
    }

    @Override
    public void onResponse(AttendanceEvent event) {
        if (event == null) {
            if (refListener.item.isFirstClockin()) {
                long currentTime = new Date().getTime();
                boolean early = false;
                // Early when now minus ten minutes is still before the start. With a 9:00 start, a
                // 9:05 clock-in gives 8:55 < 9:00, so it is early; a 9:15 clock-in gives 9:05, so
                // it is not.
                if ((currentTime - 10 * 60 * 1000) <
                        refListener.item.getStartTime()) {
                    early = true;
                }
                NormalAttendanceHelper.showGamificationPoint(refListener.context, true, early,
                        !early, refListener.attendanceId);

                NormalAttendanceHelper.showGamificationPoint(refListener.context, true, false,
                        false, refListener.attendanceId);
            }
            // ShiftSetSuccessListener handles a confirmed write. If that has not happened within
            // 5000 ms, DelayedOfflineSaveTask chooses between keeping an offline save and removing
            // the event.
            refListener.eventRef.setValue(refListener.eventData)
                    .addOnSuccessListener(new ShiftSetSuccessListener(this));
            refListener.handler.postDelayed(new DelayedOfflineSaveTask(this, event), 5000);
        } else {
            // An existing cached event means this shift already has a clock-in, so the flow ends
            // with an error.
            NormalAttendanceHelper.setCheckingCompleted(true);
            Toast.makeText(refListener.context, refListener.context.getString(AppResources.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
