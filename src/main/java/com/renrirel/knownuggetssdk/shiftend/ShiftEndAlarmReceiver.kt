/*
 * Handles a fired shift-end alarm broadcast by unpacking the shift and check-in extras, filling in
 * defaults, and passing them to ShiftEndNotifier.fire in one synchronous call while a partial wake
 * lock is held. The extra key strings are the only contract with whatever code builds the alarm
 * intent, so a renamed key is silently read as its default.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log

/**
 * Receives the shift-end alarm and hands its extras to [ShiftEndNotifier].
 */
class ShiftEndAlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ShiftEndAlarmReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "onReceive triggered")
        // Keep the CPU alive with a partial wake lock while the alarm is
        // handled synchronously here.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "know:ShiftEndAlarmWakeLock"
        )
        // The 10-second timeout releases the lock on its own even if release is never reached, so
        // work in fire that runs longer than that is no longer kept awake.
        wakeLock.acquire(10_000L)
        try {
            // A null intent or a missing end-time extra both come out as 0 and are ignored. The
            // return still passes through finally, so the lock is released.
            val shiftEndTime = intent?.getLongExtra("extra_shift_end_time", 0L) ?: 0L
            if (shiftEndTime == 0L) {
                Log.w(TAG, "Shift end time is 0, ignoring")
                return
            }
            val snoozeCount = intent?.getIntExtra("extra_snooze_count", 0) ?: 0
            val isExact = intent?.getBooleanExtra("extra_is_exact_end_time", false) ?: false
            // Missing string extras become empty strings rather than null, so fire always receives
            // non-null text.
            val shiftId = intent?.getStringExtra("extra_shift_id") ?: ""
            val shiftDay = intent?.getStringExtra("extra_shift_day") ?: ""
            val checkInId = intent?.getStringExtra("extra_check_in_id") ?: ""
            val userId = intent?.getStringExtra("extra_user_id") ?: ""
            val organization = intent?.getStringExtra("extra_organization") ?: ""
            val shiftName = intent?.getStringExtra("extra_shift_name") ?: ""
            val locationName = intent?.getStringExtra("extra_location_name") ?: ""
            val clockInTime = intent?.getLongExtra("extra_clock_in_time", 0L) ?: 0L

            ShiftEndNotifier.fire(
                context = context,
                shiftEndTimeMillis = shiftEndTime,
                snoozeCount = snoozeCount,
                isExactEndTime = isExact,
                shiftId = shiftId,
                shiftDay = shiftDay,
                checkInId = checkInId,
                userId = userId,
                organization = organization,
                shiftName = shiftName,
                locationName = locationName,
                clockInTimeMillis = clockInTime
            )
        } catch (e: Exception) {
            // Exceptions are logged and swallowed so the broadcast completes normally.
            Log.e(TAG, "Error in onReceive", e)
        } finally {
            // The timeout may already have dropped the lock, and releasing a lock that is not held
            // throws, hence the isHeld check.
            if (wakeLock.isHeld) wakeLock.release()
        }
    }
}
