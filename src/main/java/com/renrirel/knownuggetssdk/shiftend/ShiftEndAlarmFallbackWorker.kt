/*
 * Runs as a WorkManager coroutine job that shows the shift-end notification from its input data.
 * doWork fails when the end time is missing, and returns success without doing anything once
 * ShiftEndAlarmScheduler reports the user already clocked out. Otherwise it passes every input
 * field to ShiftEndNotifier.fire, with empty strings, zero or false for missing values.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class ShiftEndAlarmFallbackWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "ShiftEndFallbackWorker"
    }

    override suspend fun doWork(): Result {
        val shiftEndTime = inputData.getLong("extra_shift_end_time", 0L)
        // failure() ends the work for good, since a retry would get the same missing input.
        if (shiftEndTime == 0L) {
            Log.w(TAG, "Missing shiftEndTime, failing")
            return Result.failure()
        }

        // Guard: if already clocked-out, skip
        if (ShiftEndAlarmScheduler.isAlreadyClockedOut(applicationContext)) {
            Log.d(TAG, "Already clocked out, skipping")
            return Result.success()
        }

        // Fire the shift-end notification directly from the worker
        ShiftEndNotifier.fire(
            context = applicationContext,
            shiftEndTimeMillis = shiftEndTime,
            snoozeCount = inputData.getInt("extra_snooze_count", 0),
            isExactEndTime = inputData.getBoolean("extra_is_exact_end_time", false),
            shiftId = inputData.getString("extra_shift_id") ?: "",
            shiftDay = inputData.getString("extra_shift_day") ?: "",
            checkInId = inputData.getString("extra_check_in_id") ?: "",
            userId = inputData.getString("extra_user_id") ?: "",
            organization = inputData.getString("extra_organization") ?: "",
            shiftName = inputData.getString("extra_shift_name") ?: "",
            locationName = inputData.getString("extra_location_name") ?: "",
            clockInTimeMillis = inputData.getLong("extra_clock_in_time", 0L)
        )

        // Success is returned right after the call, and its result, if any, is not checked.
        return Result.success()
    }
}
