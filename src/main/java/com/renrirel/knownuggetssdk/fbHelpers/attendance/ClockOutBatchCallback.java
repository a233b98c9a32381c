/*
 * Completes the clock-out task when the batch write started by ClockOutCacheListener reports back,
 * unless the five-second DelayedClockOutBatchTask has already finished it. Both paths clear the
 * handler's pending callbacks so the delayed task cannot also complete the task.
 */
package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.util.Log;

/**
 * Callback for the clock-out batch write: on success completes the task and
 * requests the selfie if needed; on failure completes the task with null.
 */
class ClockOutBatchCallback implements NormalAttendanceHelper.BatchUpdateCallback {
    final ClockOutCacheListener cacheListener;

    ClockOutBatchCallback(ClockOutCacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("NormalAttendanceHelper", "shift clock-out batch failed: " + e.getMessage());
        // completed[0] is set by the delayed task. If that task already ran, taskSource holds a
        // result and must not be completed again.
        if (!cacheListener.completed[0]) {
            // Cancel the pending delayed task.
            cacheListener.handler.removeCallbacksAndMessages(null);
            NormalAttendanceHelper.setCheckingCompleted(true);
            cacheListener.taskSource.setResult(null);
        }
    }

    @Override
    public void onSuccess() {
        if (!cacheListener.completed[0]) {
            cacheListener.handler.removeCallbacksAndMessages(null);
            // A result is produced only when the shift day, shift key and attendance id are all
            // present.
            if (cacheListener.shiftItem == null || cacheListener.shiftItem.getShiftDay() == null ||
                    cacheListener.shiftItem.getKey() == null ||
                    cacheListener.attendanceId == null) {
                return;
            }
            NormalAttendanceHelper.setCheckingCompleted(true);
            Log.d("shiftcachecheck", "883 (batch)");
            cacheListener.taskSource.setResult(cacheListener.attendanceId);
            if (cacheListener.requestSelfie) {
                if (NormalAttendanceHelper.shiftClockInSelfieListener != null) {
                    // facialOverride holding Boolean true sends a null image to the selfie
                    // listener. Any other value, including an absent or non-Boolean one, sends the
                    // captured selfie bytes.
                    if (cacheListener.attendanceOptions != null &&
                            cacheListener.attendanceOptions.containsKey("facialOverride") &&
                            cacheListener.attendanceOptions.get("facialOverride") instanceof Boolean &&
                            (boolean) cacheListener.attendanceOptions.get("facialOverride")) {
                        NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockInSelfieRequest(cacheListener.selfieItem, null);
                    } else
                        NormalAttendanceHelper.shiftClockInSelfieListener.onShiftClockInSelfieRequest(cacheListener.selfieItem, cacheListener.selfieImage);
                }
            }
        }
    }
}
