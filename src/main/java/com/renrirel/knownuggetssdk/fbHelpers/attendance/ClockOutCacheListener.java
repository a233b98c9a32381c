/*
 * Runs after the cached attendance lookup for a clock-out and decides whether the clock-out may go
 * ahead. Only a cached event whose shift id equals the existing clock-in event's shift id moves
 * on. It then shows gamification feedback, starts the batch write whose outcome goes to
 * ClockOutBatchCallback, and arms a five-second DelayedClockOutBatchTask on the same handler. The
 * fields hold the state that the callback and the delayed task both read. Whichever runs first
 * blocks the other: the delayed task sets completed, and the callback removes the delayed task
 * from the handler.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import bolts.TaskCompletionSource;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftListHelper;

import java.util.Date;
import java.util.HashMap;

/**
 * Handles the cached attendance event lookup before a shift clock-out.
 * A matching clock-in event starts the clock-out batch write; otherwise
 * an error is shown.
 */
class ClockOutCacheListener implements ShiftListHelper.AttendanceCacheListenr {
    final AttendanceEvent existingEvent;
    final DatabaseReference eventRef;
    final String attendanceId;
    final Context context;
    /**
     * One-element array shared by reference with the callback and the delayed task, so a write by
     * one is seen by the other.
     */
    final boolean[] completed;
    final Handler handler;
    final TaskCompletionSource taskSource;
    final boolean requestSelfie;
    final ShiftListItem shiftItem;
    final HashMap attendanceOptions;
    final ShiftListItem selfieItem;
    final byte[] selfieImage;
    final Boolean isOffline;
    final User user;
    final Object clockOutTime;
    final HashMap clockOutData;
    final String clockInKey;

    ClockOutCacheListener(AttendanceEvent existingEvent, ShiftListItem shiftItem,
                         Context context, String attendanceId, String clockInKey,User user,
                          HashMap clockOutData, Object clockOutTime,boolean[] completed, Handler handler, TaskCompletionSource taskSource,
                          boolean requestSelfie, HashMap attendanceOptions, ShiftListItem selfieItem,byte[] selfieImage, Boolean isOffline,
                          DatabaseReference eventRef) {
        this.existingEvent = existingEvent;
        this.eventRef = eventRef;
        this.shiftItem = shiftItem;
        this.context = context;
        this.attendanceId = attendanceId;
        this.clockInKey = clockInKey;
        this.user = user;
        this.clockOutData = clockOutData;
        this.clockOutTime = clockOutTime;
        this.completed = completed;
        this.handler = handler;
        this.taskSource = taskSource;
        this.requestSelfie = requestSelfie;
        this.attendanceOptions = attendanceOptions;
        this.selfieItem = selfieItem;
        this.selfieImage = selfieImage;
        this.isOffline = isOffline;
    }

    @Override
    public void onDbFailure() {
        NormalAttendanceHelper.setCheckingCompleted(true);
        Log.d("shiftcachecheck", "930");
        Toast.makeText(context, context.getString(AppResources.string.something_went_wrong), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure() {
        NormalAttendanceHelper.setCheckingCompleted(true);
        Log.d("shiftcachecheck", "924");
        Toast.makeText(context, context.getString(AppResources.string.something_went_wrong), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResponse(AttendanceEvent event) {
        // A null event, a null or empty shift id, a missing existing event, or differing shift ids
        // all stop the clock-out with an error. For example, a cached shift id A against an
        // existing B fails.
        if (event == null || event.getShiftId() == null || event.getShiftId().isEmpty() ||
                existingEvent == null || !event.getShiftId().equals(existingEvent.getShiftId())) {
            NormalAttendanceHelper.setCheckingCompleted(true);
            Log.d("shiftcachecheck", "890");
            Toast.makeText(context, context.getString(AppResources.string.something_went_wrong), Toast.LENGTH_SHORT).show();

        } else {
            long currentTime = new Date().getTime();
            boolean early = false;
            // Early when now minus ten minutes is at or before the shift end, so "early" means no
            // later than ten minutes past the end. With a 17:00 end, a 17:10 clock-out gives 17:00
            // <= 17:00 and is early; 17:11 is not. Clock-in uses a strict < instead.
            if (currentTime - 10 * 60 * 1000 <= shiftItem.getEndTime()) {
                early = true;
            }
            NormalAttendanceHelper.showGamificationPoint(context, false, early,
                    !early, attendanceId);

            NormalAttendanceHelper.showGamificationPoint(context, false, false,
                    false, attendanceId);

            // The cached event's own key becomes the clock-out key for the batch write.
            String clockOutKey = event.getKey();
            NormalAttendanceHelper.performShiftClockOutBatchForward(context, user.getOrganization(), user.getKey(),
                    attendanceId, clockOutData, shiftItem.getShiftDay(), shiftItem.getKey(),
                    clockOutTime, clockOutKey,
                    new ClockOutBatchCallback(this));
            // The delayed task receives the same event and repeats the match test before acting.
            handler.postDelayed(new DelayedClockOutBatchTask(this, event), 5000);
        }
    }
}
