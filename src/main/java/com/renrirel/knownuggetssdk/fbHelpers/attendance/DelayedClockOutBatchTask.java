/*
 * Fallback that runs five seconds after ClockOutCacheListener starts the clock-out batch, unless
 * ClockOutBatchCallback removed it first. It marks the shared completed flag so a late callback
 * does nothing. It then repeats the shift-id match test and either keeps the clock-out as an
 * offline save or reverts the batch and completes the task with an empty string.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.util.Log;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.Date;
import java.util.HashMap;

class DelayedClockOutBatchTask implements Runnable {
    final ClockOutCacheListener cacheListener;
    final AttendanceEvent responseEvent;

    DelayedClockOutBatchTask(ClockOutCacheListener cacheListener,
                            AttendanceEvent responseEvent) {
        this.cacheListener = cacheListener;
        this.responseEvent = responseEvent;
    }

    @Override
    public void run() {
        // Set before any branch, so a batch callback arriving after this point skips its own
        // completion.
        cacheListener.completed[0] = true;
            NormalAttendanceHelper.setCheckingCompleted(true);
            // Same match test as ClockOutCacheListener.onResponse. When it fails, this task leaves
            // taskSource uncompleted.
            if(responseEvent==null || responseEvent.getShiftId()==null || responseEvent.getShiftId().isEmpty() ||
                    cacheListener.existingEvent==null || !responseEvent.getShiftId().equals(cacheListener.existingEvent.getShiftId())){
                // No matching clock-in event: nothing to do.
            }else if (cacheListener.isOffline) {
                HashMap<String, Object> saveDataMap = new HashMap<>();
                // createdAt and deviceTime share one device timestamp in milliseconds, and
                // isOffline marks an event that the batch did not confirm in time. isOffline must
                // be non-null above, because the Boolean is unboxed.
                Long createdAt = new Date().getTime();
                saveDataMap.put("createdAt", createdAt);
                saveDataMap.put("deviceTime", createdAt);
                saveDataMap.put("isOffline", true);
                cacheListener.eventRef.updateChildren(saveDataMap);
                Log.d("shiftcachecheck", "908 (batch)");
                // The result and the selfie request mirror ClockOutBatchCallback.onSuccess, so the
                // caller sees the same outcome whichever path finishes.
                cacheListener.taskSource.setResult(cacheListener.attendanceId);
                if (cacheListener.requestSelfie) {
                    if (NormalAttendanceHelper.shiftClockInSelfieListener != null) {
                        if (cacheListener.attendanceOptions != null &&
                                cacheListener.attendanceOptions.containsKey("facialOverride") &&
                                cacheListener.attendanceOptions.get("facialOverride") instanceof Boolean &&
                                (boolean) cacheListener.attendanceOptions.get("facialOverride")) {
                            NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockInSelfieRequest(cacheListener.selfieItem, null);
                        } else
                            NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockInSelfieRequest(cacheListener.selfieItem, cacheListener.selfieImage);
                    }
                }
            } else {
                // Revert the clock-out and complete the task with an empty result.
                Log.d("shiftcachecheck", "913 (batch revert)");
                // Online but unconfirmed within five seconds: the batch is undone. The
                // empty-string result, rather than null, tells this outcome apart from the
                // callback's failure result.
                NormalAttendanceHelper.revertShiftClockOutBatchForward(cacheListener.context, cacheListener.user.getOrganization(),
                        cacheListener.user.getKey(), cacheListener.attendanceId,
                        cacheListener.shiftItem.getShiftDay(), cacheListener.shiftItem.getKey());
                cacheListener.taskSource.setResult("");
            }
    }
}
