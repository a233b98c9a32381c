/*
 * Schedules the end-of-shift alarm and the automatic clock-out for a shift, and keeps their inputs
 * in one SharedPreferences file named "pref_shift_end_data". The entry point scheduleShiftEndAlarm
 * first saves the shift data. It then sets a broadcast alarm to ShiftEndAlarmReceiver a lead time
 * before the end, or one second from now if that point has passed. It also enqueues WorkManager
 * work that runs AutoClockOutWorker once the grace period is over. If exact alarms are not
 * allowed, the alarm becomes a delayed ShiftEndAlarmFallbackWorker that carries the same extras.
 * The alarm and both kinds of work have fixed identities, so each new schedule replaces the last
 * one, and the remaining methods read or reset the saved flags and settings.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

object ShiftEndAlarmScheduler {

    private const val TAG = "ShiftEndAlarmScheduler"
    private const val PREF_KEY_SHIFT_END_TIME = "pref_key_shift_end_time"
    /**
     * Written only when the key is missing, so the first end time survives later calls that move
     * the end time, until clearShiftEndData removes it.
     */
    private const val PREF_KEY_ORIGINAL_SHIFT_END_TIME = "pref_key_original_shift_end_time"
    private const val PREF_KEY_SNOOZE_COUNT = "pref_key_snooze_count"
    private const val PREF_KEY_IS_CLOCKED_OUT = "pref_key_is_clocked_out"
    /**
     * Nothing in this object ever writes this flag as true. It is set to false by
     * persistShiftEndData and clearAlarmPending, and read by isAlarmPending.
     */
    private const val PREF_KEY_ALARM_PENDING = "pref_key_alarm_pending"
    private const val PREF_KEY_SHIFT_ID = "pref_key_shift_id"
    private const val PREF_KEY_SHIFT_DAY = "pref_key_shift_day"
    private const val PREF_KEY_CHECK_IN_ID = "pref_key_check_in_id"
    private const val PREF_KEY_SNOOZE_DURATION_MS = "pref_key_snooze_duration_ms"
    private const val PREF_KEY_GRACE_PERIOD_MINUTES = "pref_key_grace_period_minutes"
    private const val PREF_KEY_SHIFT_NAME = "pref_key_shift_name"
    private const val PREF_KEY_LOCATION_NAME = "pref_key_location_name"
    private const val PREF_KEY_CLOCK_IN_TIME = "pref_key_clock_in_time"
    private const val PREF_KEY_ALARM_LEAD_TIME_MINUTES = "pref_key_alarm_lead_time_minutes"
    /**
     * scheduleAlarm and cancelShiftEndAlarm both use this request code and the
     * ShiftEndAlarmReceiver component. Intent extras play no part in PendingIntent matching, so
     * the cancel lookup finds the alarm even though its Intent has no extras.
     */
    private const val REQUEST_CODE_ALARM = 2001
    /**
     * Unique work name shared by the fallback enqueue and both cancel calls, so at most one
     * fallback request is ever queued under it.
     */
    private const val LEAD_TIME_FALLBACK_WORK = "shift_end_lead_time_fallback"

    /**
     * Schedule an exact alarm at [triggerAtMillis] via AlarmManager, or fall back to
     * WorkManager when exact alarms are not permitted on Android 12+.
     */
    private fun scheduleAlarm(
        context: Context,
        triggerAtMillis: Long,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        isExactEndTime: Boolean,
        shiftName: String = "",
        locationName: String = "",
        clockInTime: Long = 0L
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Android 12+: exact alarms may be restricted. Fall back to WorkManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !alarmManager.canScheduleExactAlarms()
        ) {
            // The fallback gets every value the alarm Intent would carry, with the same trigger
            // time, so the later handling sees the same data on either path.
            Log.w(TAG, "Cannot schedule exact alarms — falling back to WorkManager")
            scheduleLeadTimeFallback(
                context, triggerAtMillis, shiftEndTimeMillis, snoozeCount,
                shiftId, shiftDay, checkInId, userId, organization, isExactEndTime,
                shiftName, locationName, clockInTime
            )
            // Returning here means the AlarmManager path and the cancellation of earlier fallback
            // work are skipped, because the REPLACE policy in the fallback already supersedes
            // older work.
            return
        }

        // Cancel any pending fallback work before setting the AlarmManager alarm
        WorkManager.getInstance(context).cancelUniqueWork(LEAD_TIME_FALLBACK_WORK)

        // The extra keys here are the same keys the fallback uses for its input data, so both
        // paths deliver one set of names.
        val intent = Intent(context, ShiftEndAlarmReceiver::class.java).apply {
            putExtra("extra_shift_end_time", shiftEndTimeMillis)
            putExtra("extra_snooze_count", snoozeCount)
            putExtra("extra_is_exact_end_time", isExactEndTime)
            putExtra("extra_shift_id", shiftId)
            putExtra("extra_shift_day", shiftDay)
            putExtra("extra_check_in_id", checkInId)
            putExtra("extra_user_id", userId)
            putExtra("extra_organization", organization)
            putExtra("extra_shift_name", shiftName)
            putExtra("extra_location_name", locationName)
            putExtra("extra_clock_in_time", clockInTime)
        }

        // Because the request code and component are fixed, this returns the existing
        // PendingIntent if there is one, and FLAG_UPDATE_CURRENT swaps in the new extras. Android
        // 12+ requires either FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_ALARM,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // RTC_WAKEUP reads triggerAtMillis as wall-clock time, which matches the
        // System.currentTimeMillis values callers compute. Setting this alarm on the same
        // PendingIntent replaces any earlier alarm.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    /**
     * Enqueue a OneTimeWorkRequest as a fallback for the lead-time alarm when
     * exact alarms are unavailable, delayed until [triggerAtMillis].
     */
    private fun scheduleLeadTimeFallback(
        context: Context,
        triggerAtMillis: Long,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        isExactEndTime: Boolean,
        shiftName: String,
        locationName: String,
        clockInTime: Long
    ) {
        // This can be negative when the trigger is already past, for example 2000 ms ago gives
        // -2000. The delay is clamped to 0 below, so the worker runs without delay.
        val delayMs = triggerAtMillis - System.currentTimeMillis()
        val inputData = workDataOf(
            "extra_shift_end_time" to shiftEndTimeMillis,
            "extra_snooze_count" to snoozeCount,
            "extra_is_exact_end_time" to isExactEndTime,
            "extra_shift_id" to shiftId,
            "extra_shift_day" to shiftDay,
            "extra_check_in_id" to checkInId,
            "extra_user_id" to userId,
            "extra_organization" to organization,
            "extra_shift_name" to shiftName,
            "extra_location_name" to locationName,
            "extra_clock_in_time" to clockInTime
        )

        // The Boolean and Long values keep their types in Data, so a reader must use the matching
        // getters.
        val workRequest = OneTimeWorkRequest.Builder(ShiftEndAlarmFallbackWorker::class.java)
            .setInitialDelay(maxOf(delayMs, 0L), TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .build()

        // REPLACE cancels any unfinished work under LEAD_TIME_FALLBACK_WORK before this request is
        // queued.
        WorkManager.getInstance(context).enqueueUniqueWork(
            LEAD_TIME_FALLBACK_WORK,
            ExistingWorkPolicy.REPLACE,
            workRequest
        )

        Log.d(TAG, "Lead-time fallback worker scheduled: delay=${maxOf(delayMs, 0L)}ms")
    }

    /**
     * Schedule an alarm that fires at the exact [shiftEndTimeMillis].
     * Does NOT re-persist preferences — only cancels the current alarm and
     * schedules a new one at the end time.
     *
     * Does nothing if the shift end time has already passed.
     */
    @SuppressLint("ScheduleExactAlarm")
    fun scheduleExactEndTimeAlarm(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        shiftName: String = "",
        locationName: String = "",
        clockInTime: Long = 0L
    ) {
        val now = System.currentTimeMillis()
        // A past end time returns before any cancelation, so an alarm that is already set stays in
        // place.
        if (shiftEndTimeMillis <= now) {
            Log.d(TAG, "Shift end already passed — skipping exact-end alarm")
            return
        }
        // Cancels both the AlarmManager alarm and any fallback work. Without this, a fallback
        // queued earlier could outlive the switch to an exact alarm.
        cancelShiftEndAlarm(context)
        val prefs = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
        // Use the given values and fall back to persisted prefs when empty.
        val resolvedShiftName = shiftName.ifEmpty {
            prefs.getString(PREF_KEY_SHIFT_NAME, "") ?: ""
        }
        val resolvedLocationName = locationName.ifEmpty {
            prefs.getString(PREF_KEY_LOCATION_NAME, "") ?: ""
        }
        // Zero or negative counts as not given, so the saved clock-in time is used instead, and
        // that defaults to 0 if none was ever saved.
        val resolvedClockInTime = if (clockInTime > 0L) clockInTime else prefs.getLong(PREF_KEY_CLOCK_IN_TIME, 0L)
        // The trigger and the end time are the same value here, and isExactEndTime = true tells
        // the receiver or worker that this is the end-time alarm, not the lead-time one.
        scheduleAlarm(
            context,
            shiftEndTimeMillis,
            shiftEndTimeMillis,
            snoozeCount,
            shiftId,
            shiftDay,
            checkInId,
            userId,
            organization,
            isExactEndTime = true,
            shiftName = resolvedShiftName,
            locationName = resolvedLocationName,
            clockInTime = resolvedClockInTime
        )
        Log.d(TAG, "Exact-end-time alarm scheduled at $shiftEndTimeMillis")
    }

    /**
     * Schedule an alarm the configured alarm lead time before the shift end,
     * plus the device-level auto clock-out.
     * Also persists shift data to SharedPreferences.
     */
    @SuppressLint("ScheduleExactAlarm")
    fun scheduleShiftEndAlarm(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int = 0,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        gracePeriodMinutes: Int = 5,
        snoozeDurationMinutes: Long = 5,
        shiftName: String = "",
        locationName: String = "",
        clockInTime: Long = 0L,
        alarmLeadTimeMinutes: Long = 5
    ) {
        // Only zero and negative values are rejected here. A positive time that has already passed
        // still goes on and can lead to an immediate auto clock-out.
        if (shiftEndTimeMillis <= 0L) {
            Log.w(TAG, "Shift end time is 0 or negative, skipping alarm scheduling")
            return
        }

        // A lead time of zero or less is replaced by 5 minutes before it is saved and used.
        val safeAlarmLeadTimeMinutes = if (alarmLeadTimeMinutes > 0L) {
            alarmLeadTimeMinutes
        } else {
            5L
        }

        // Saving happens before the alarm time is computed, and it resets the clocked-out and
        // alarm-pending flags to false. The snooze minutes are converted to milliseconds, so 5
        // becomes 300000.
        persistShiftEndData(
            context, shiftEndTimeMillis, snoozeCount,
            shiftId, shiftDay, checkInId,
            snoozeDurationMinutes * 60L * 1000L,
            gracePeriodMinutes,
            shiftName,
            locationName,
            clockInTime,
            safeAlarmLeadTimeMinutes
        )

        // Example: with the end at 17:00 and a lead time of 5, the lead time is 300000 ms and the
        // trigger is 16:55.
        val leadTimeMillis = safeAlarmLeadTimeMinutes * 60L * 1000L
        val alarmTriggerTime = shiftEndTimeMillis - leadTimeMillis
        val now = System.currentTimeMillis()

        // SharedPreferences.apply updates the in-memory values at once, so this read sees what
        // persistShiftEndData just wrote. Since empty names are never written, an empty argument
        // falls back to a value saved by an earlier call.
        val prefs = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
        val resolvedShiftName = shiftName.ifEmpty {
            prefs.getString(PREF_KEY_SHIFT_NAME, "") ?: ""
        }
        val resolvedLocationName = locationName.ifEmpty {
            prefs.getString(PREF_KEY_LOCATION_NAME, "") ?: ""
        }
        val resolvedClockInTime = if (clockInTime > 0L) {
            clockInTime
        } else {
            prefs.getLong(PREF_KEY_CLOCK_IN_TIME, 0L)
        }

        // The lead-time point has passed. Example: the end is 2 minutes away and the lead time is
        // 5, so the trigger was 3 minutes ago.
        if (alarmTriggerTime <= now) {
            // The shift has not ended yet, so the alarm fires one second from now instead of in
            // the past. If the end has passed too, no alarm is set and only the auto clock-out
            // below is scheduled.
            if (shiftEndTimeMillis > now) {
                scheduleAlarm(
                    context,
                    now + 1000L,
                    shiftEndTimeMillis,
                    snoozeCount,
                    shiftId,
                    shiftDay,
                    checkInId,
                    userId,
                    organization,
                    isExactEndTime = false,
                    shiftName = resolvedShiftName,
                    locationName = resolvedLocationName,
                    clockInTime = resolvedClockInTime
                )
            }

            // The auto clock-out is scheduled on both branches. If end plus grace has also passed,
            // it runs with no delay.
            scheduleDeviceAutoClockOut(
                context,
                shiftEndTimeMillis,
                shiftId,
                shiftDay,
                checkInId,
                userId,
                organization,
                gracePeriodMinutes
            )
            // Returning here skips the normal scheduling and its log line.
            return
        }

        // Normal case: the alarm fires at the lead-time point, carrying the real end time
        // separately.
        scheduleAlarm(
            context,
            alarmTriggerTime,
            shiftEndTimeMillis,
            snoozeCount,
            shiftId,
            shiftDay,
            checkInId,
            userId,
            organization,
            isExactEndTime = false,
            shiftName = resolvedShiftName,
            locationName = resolvedLocationName,
            clockInTime = resolvedClockInTime
        )

        scheduleDeviceAutoClockOut(
            context,
            shiftEndTimeMillis,
            shiftId,
            shiftDay,
            checkInId,
            userId,
            organization,
            gracePeriodMinutes
        )

        // This is logged only on the normal path, not when the lead-time point had already passed.
        Log.d(
            TAG,
            "Shift end alarm scheduled: alarmAt=$alarmTriggerTime, " +
                "endTime=$shiftEndTimeMillis, snooze=$snoozeCount"
        )
    }

    /**
     * Cancel the pending shift end alarm and any lead-time fallback worker.
     */
    fun cancelShiftEndAlarm(context: Context) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches. A
        // null means no alarm is pending, so only the fallback work is cancelled.
        val pi = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_ALARM,
            Intent(context, ShiftEndAlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pi != null) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pi)
            // Cancelling the PendingIntent as well means a later NO_CREATE lookup returns null
            // until scheduleAlarm creates it again.
            pi.cancel()
            Log.d(TAG, "Shift end alarm cancelled")
        }
        // Also cancel any pending lead-time fallback worker
        WorkManager.getInstance(context).cancelUniqueWork(LEAD_TIME_FALLBACK_WORK)
    }

    /**
     * Cancel the device-level auto clock-out WorkManager job.
     */
    fun cancelDeviceAutoClockOut(context: Context) {
        // Same unique name that scheduleDeviceAutoClockOut enqueues under.
        WorkManager.getInstance(context).cancelUniqueWork("auto_clock_out")
        Log.d(TAG, "Auto clock-out cancelled")
    }

    /**
     * Persist all shift end data to SharedPreferences.
     */
    private fun persistShiftEndData(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        snoozeDurationMs: Long = 5 * 60 * 1000L,
        gracePeriodMinutes: Int = 5,
        shiftName: String = "",
        locationName: String = "",
        clockInTime: Long = 0L,
        alarmLeadTimeMinutes: Long = 5L
    ) {
        // Same preferences file that every reader and the clear method in this object use.
        val prefs = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
        val editor = prefs.edit()
            .putLong(PREF_KEY_SHIFT_END_TIME, shiftEndTimeMillis)
            .putInt(PREF_KEY_SNOOZE_COUNT, snoozeCount)

        // Store original shift end time only once
        if (!prefs.contains(PREF_KEY_ORIGINAL_SHIFT_END_TIME)) {
            // Written only if the key is absent, so later calls that move the end time leave the
            // first value in place.
            editor.putLong(PREF_KEY_ORIGINAL_SHIFT_END_TIME, shiftEndTimeMillis)
        }

        // Each new schedule marks the shift as not clocked out and clears the alarm-pending flag.
        editor.putString(PREF_KEY_SHIFT_ID, shiftId)
            .putString(PREF_KEY_SHIFT_DAY, shiftDay)
            .putString(PREF_KEY_CHECK_IN_ID, checkInId)
            .putBoolean(PREF_KEY_IS_CLOCKED_OUT, false)
            .putBoolean(PREF_KEY_ALARM_PENDING, false)
            .putLong(PREF_KEY_SNOOZE_DURATION_MS, snoozeDurationMs)
            .putInt(PREF_KEY_GRACE_PERIOD_MINUTES, gracePeriodMinutes)
            .putLong(PREF_KEY_ALARM_LEAD_TIME_MINUTES, alarmLeadTimeMinutes)

        // An empty name or location, or a clock-in time of zero or less, keeps whatever was stored
        // before instead of overwriting it.
        if (shiftName.isNotEmpty()) editor.putString(PREF_KEY_SHIFT_NAME, shiftName)
        if (locationName.isNotEmpty()) editor.putString(PREF_KEY_LOCATION_NAME, locationName)
        if (clockInTime > 0L) editor.putLong(PREF_KEY_CLOCK_IN_TIME, clockInTime)

        // apply writes to disk asynchronously, but the in-memory values are updated before it
        // returns.
        editor.apply()
    }

    /**
     * Mark as clocked out.
     */
    fun markAsClockedOut(context: Context) {
        // Only this flag changes. The alarm and the auto clock-out work stay scheduled unless they
        // are cancelled separately.
        context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_KEY_IS_CLOCKED_OUT, true)
            .apply()
    }

    /**
     * Check if already clocked out.
     */
    fun isAlreadyClockedOut(context: Context): Boolean {
        // Returns false when nothing was ever written or after clearShiftEndData.
        return context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_CLOCKED_OUT, false)
    }

    /**
     * Returns true if the alarm-pending flag is set.
     */
    fun isAlarmPending(context: Context): Boolean {
        // Returns false unless the flag was written as true elsewhere.
        return context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_ALARM_PENDING, false)
    }

    /**
     * Clear the alarm-pending flag.
     */
    fun clearAlarmPending(context: Context) {
        context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_KEY_ALARM_PENDING, false)
            .apply()
    }

    /**
     * Read persisted snooze duration in milliseconds.
     */
    fun getPersistedSnoozeDurationMs(context: Context): Long {
        // The default of 300000 ms (5 minutes) matches the default in persistShiftEndData.
        return context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .getLong(PREF_KEY_SNOOZE_DURATION_MS, 5 * 60 * 1000L)
    }

    /**
     * Read persisted grace period in minutes.
     */
    fun getPersistedGracePeriodMinutes(context: Context): Int {
        // Returns 5 when no grace period has been saved.
        return context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .getInt(PREF_KEY_GRACE_PERIOD_MINUTES, 5)
    }

    /**
     * Read persisted alarm lead time in minutes.
     */
    fun getPersistedAlarmLeadTimeMinutes(context: Context): Long {
        // Returns 5 when nothing has been saved. Values saved by scheduleShiftEndAlarm are always
        // positive.
        return context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .getLong(PREF_KEY_ALARM_LEAD_TIME_MINUTES, 5L)
    }

    /**
     * Clear all persisted shift end data.
     */
    fun clearShiftEndData(context: Context) {
        // Removes every key, including the original end time, so the next save records a new
        // original.
        context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    /**
     * Cancel the alarm and auto clock-out, and clear persisted shift end data.
     */
    fun cancelAll(context: Context) {
        // Cancels both kinds of scheduled work before the saved data is wiped.
        cancelShiftEndAlarm(context)
        cancelDeviceAutoClockOut(context)
        clearShiftEndData(context)
    }

    /**
     * Schedule a device-level worker to auto clock-out after the grace period.
     * Uses WorkManager — does NOT depend on the app process being alive.
     */
    fun scheduleDeviceAutoClockOut(
        context: Context,
        shiftEndTimeMillis: Long,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        gracePeriodMinutes: Int = 5
    ) {
        // Cancel any previous work to prevent duplicates
        WorkManager.getInstance(context).cancelUniqueWork("auto_clock_out")

        // Because of 60L, the Int minutes are multiplied as Long, so large values do not overflow
        // Int. Example: 5 minutes gives 300000 ms, and an end at 17:00 gives a clock-out at 17:05.
        val gracePeriodMillis = gracePeriodMinutes * 60L * 1000L
        val autoClockOutTime = shiftEndTimeMillis + gracePeriodMillis
        val now = System.currentTimeMillis()
        val delayMs = autoClockOutTime - now

        // This only logs. The clamp to 0 in the request below is what makes the work run without
        // delay.
        if (delayMs <= 0) {
            Log.d(TAG, "Grace period already passed, firing auto clock-out immediately")
        }

        // Only identifiers and the end time are passed. The snooze count and display names are not
        // part of this work's input.
        val inputData = workDataOf(
            "extra_shift_end_time" to shiftEndTimeMillis,
            "extra_shift_id" to shiftId,
            "extra_shift_day" to shiftDay,
            "extra_check_in_id" to checkInId,
            "extra_user_id" to userId,
            "extra_organization" to organization
        )

        val workRequest = OneTimeWorkRequest.Builder(AutoClockOutWorker::class.java)
            .setInitialDelay(maxOf(delayMs, 0L), TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .build()

        // REPLACE makes this request supersede any unfinished "auto_clock_out" work, alongside the
        // explicit cancel before it.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "auto_clock_out",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )

        Log.d(TAG, "Auto clock-out scheduled: delay=${maxOf(delayMs, 0L)}ms, endTime=$shiftEndTimeMillis")
    }
}
