/*
 * Handles a confirmed write of the clock-in event registered by CacheResponseListener. Unless
 * DelayedOfflineSaveTask has already run, it completes the caller's task with the attendance id,
 * cancels that pending task, and updates the shift detail with the original clock-in time.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

class ShiftSetSuccessListener implements OnSuccessListener<Void> {
    final CacheResponseListener cacheResponse;

    ShiftSetSuccessListener(CacheResponseListener cacheResponse) {
        this.cacheResponse = cacheResponse;
    }

    @Override
    public void onSuccess(Void aVoid) {
        if (!cacheResponse.refListener.completed[0]) {
            // The task may already be complete, and a task source cannot be completed twice.
            if (!cacheResponse.refListener.taskSource.getTask().isCompleted()) {
                cacheResponse.refListener.taskSource.setResult(cacheResponse.refListener.attendanceId);
                if (cacheResponse.refListener.notifyClockedIn) {
                    if (NormalAttendanceHelper.shiftClockInSelfieListener != null)
                        NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockedIn(cacheResponse.refListener.item);
                }
            }

            // Clearing the handler cancels DelayedOfflineSaveTask so it cannot delete or re-save
            // the event.
            cacheResponse.refListener.handler.removeCallbacksAndMessages(null);

            // The task result is already set above, so missing identifiers only skip the
            // shift-detail update.
            if (cacheResponse.refListener.item == null || cacheResponse.refListener.item.getShiftDay() == null ||
                    cacheResponse.refListener.item.getKey() == null ||
                    cacheResponse.refListener.attendanceId == null) {
                return;
            }
            Log.d("shiftcachecheck", "227");
            NormalAttendanceHelper.setCheckingCompleted(true);
            NormalAttendanceHelper.updateShiftDetail(cacheResponse.refListener.context, cacheResponse.refListener.item.getShiftDay(),
                    cacheResponse.refListener.item.getKey(), cacheResponse.refListener.clockInTime,
                    cacheResponse.refListener.attendanceId, true, cacheResponse.refListener.eventRef, cacheResponse.refListener.eventData,
                    cacheResponse.refListener.shiftDetails,cacheResponse.refListener.user.getKey(), cacheResponse.shiftData, null);
        }
    }
}
