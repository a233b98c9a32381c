/*
 * Fallback that runs five seconds after a clock-in writes its event, unless
 * ShiftSetSuccessListener removed it first. It marks the shared completed flag. It then either
 * keeps the written event as an offline save and updates the shift detail, or removes the event
 * and completes the task with null. When notifyClockedIn is set, it tells the selfie listener of
 * success or failure.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.util.Log;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.Date;
import java.util.HashMap;

class DelayedOfflineSaveTask implements Runnable {
    final CacheResponseListener cacheResponse;
    final AttendanceEvent event;

    DelayedOfflineSaveTask(CacheResponseListener cacheResponse, AttendanceEvent event) {
        this.cacheResponse = cacheResponse;
        this.event = event;
    }

    @Override
    public void run() {
        // CacheResponseListener posts this task only from its null-event branch, so this test
        // holds on that path.
        if (event == null) {
            // Setting completed first makes a late ShiftSetSuccessListener skip its work.
            cacheResponse.refListener.completed[0] = true;
            NormalAttendanceHelper.setCheckingCompleted(true);
            if (cacheResponse.refListener.isOffline) {
                HashMap<String, Object> saveDataMap = new HashMap<>();
                // This device time, not the original clockInTime, is what updateShiftDetail
                // receives below. isOffline must be non-null above, because it is unboxed.
                Long createdAt = new Date().getTime();
                saveDataMap.put("createdAt", createdAt);
                saveDataMap.put("deviceTime", createdAt);
                saveDataMap.put("isOffline", true);
                cacheResponse.refListener.eventRef.updateChildren(saveDataMap);
                // Missing shift or attendance fields end here, after the task result is set.
                if (cacheResponse.refListener.item == null || cacheResponse.refListener.item.getShiftDay() == null ||
                        cacheResponse.refListener.item.getKey() == null ||
                        cacheResponse.refListener.attendanceId == null) {
                    cacheResponse.refListener.taskSource.setResult(cacheResponse.refListener.attendanceId);
                    return;
                }
                Log.d("shiftcachecheck", "250");
                NormalAttendanceHelper.updateShiftDetail(cacheResponse.refListener.context, cacheResponse.refListener.item.getShiftDay(), cacheResponse.refListener.item.getKey(), createdAt, cacheResponse.refListener.attendanceId
                        , true, cacheResponse.refListener.eventRef, cacheResponse.refListener.eventData, cacheResponse.refListener.shiftDetails,cacheResponse.refListener.user.getKey(), cacheResponse.shiftData,
                        null);
                cacheResponse.refListener.taskSource.setResult(cacheResponse.refListener.attendanceId);
                if (cacheResponse.refListener.notifyClockedIn) {
                    if (NormalAttendanceHelper.shiftClockInSelfieListener != null)
                        NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockedIn(cacheResponse.refListener.item);
                }
            } else {
                // Online without confirmation of the write: the event is deleted and the task gets
                // null.
                cacheResponse.refListener.eventRef.removeValue();
                cacheResponse.refListener.taskSource.setResult(null);
                if (cacheResponse.refListener.notifyClockedIn) {
                    if (NormalAttendanceHelper.shiftClockInSelfieListener != null)
                        NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockedInFailed();
                }
            }
        }
    }
}
