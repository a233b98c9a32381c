/*
 * Handles the Clock Out and Snooze buttons pressed on the shift-end notification. onReceive reads
 * the shift details from the intent extras and calls ShiftEndAlarmScheduler.clearAlarmPending. It
 * then sends the intent to handleClockOut or handleSnooze according to its action, and cancels
 * notification 1001. Clock Out has two outcomes: if the end time is still ahead, it schedules an
 * alarm for that time; otherwise it cancels the scheduled alarms and opens the app with a
 * clock-out flag. Snooze moves the end time back by the stored snooze length, sends an extension
 * signal and reschedules the alarm for the new time.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ShiftEndNotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return

        // A missing extra becomes 0, false or an empty string. A missing end time therefore stays
        // 0, and the check below stops handling before any alarm is cleared, scheduled or
        // dismissed.
        val shiftEndTime = intent.getLongExtra("extra_shift_end_time", 0L)
        val snoozeCount = intent.getIntExtra("extra_snooze_count", 0)
        val isExactEndTime = intent.getBooleanExtra("extra_is_exact_end_time", false)
        val shiftId = intent.getStringExtra("extra_shift_id") ?: ""
        val shiftDay = intent.getStringExtra("extra_shift_day") ?: ""
        val checkInId = intent.getStringExtra("extra_check_in_id") ?: ""
        val userId = intent.getStringExtra("extra_user_id") ?: ""
        val organization = intent.getStringExtra("extra_organization") ?: ""

        if (shiftEndTime == 0L) return

        // Mark alarm as no longer pending
        ShiftEndAlarmScheduler.clearAlarmPending(context)

        // An action matching neither string runs no handler, but it still clears the pending alarm
        // and reaches the dismissal below.
        when (intent.action) {
            "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_CLOCK_OUT" -> handleClockOut(
                context, shiftEndTime, snoozeCount, isExactEndTime,
                shiftId, shiftDay, checkInId, userId, organization
            )
            "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_SNOOZE" -> handleSnooze(
                context, shiftEndTime, snoozeCount,
                shiftId, shiftDay, checkInId, userId, organization
            )
        }

        // This runs after both handlers. The notification is removed even when Clock Out only
        // scheduled a later alarm.
        dismissNotification(context)
    }

    /**
     * The "clock out on time" case needs three things: a reminder that is not for the exact end, a
     * current time before shiftEndTime, and no snoozes yet. In that case it schedules an alarm at
     * the end time and returns without cancelling anything or opening the app. Every other case
     * counts as an immediate clock-out.
     */
    private fun handleClockOut(
        context: Context,
        shiftEndTime: Long,
        snoozeCount: Int,
        isExactEndTime: Boolean,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String
    ) {
        // If this is a "clock out on time" action and the actual scheduled end time
        // is still in the future (not a snooze retry), schedule an alarm at shift end time.
        if (!isExactEndTime && System.currentTimeMillis() < shiftEndTime && snoozeCount <= 0) {
            Log.d(TAG, "Clock-out-on-time from notification — scheduling end-time alarm")
            // snoozeCount is 0 or less here, and it is passed on unchanged.
            ShiftEndAlarmScheduler.scheduleExactEndTimeAlarm(
                context = context,
                shiftEndTimeMillis = shiftEndTime,
                snoozeCount = snoozeCount,
                shiftId = shiftId,
                shiftDay = shiftDay,
                checkInId = checkInId,
                userId = userId,
                organization = organization
            )
            return
        }

        // Immediate clock out from notification (user tapped "Clock Out Now")
        Log.d(TAG, "Clock out action from notification (immediate)")
        // Cancel backstop and pending alarms
        ShiftEndAlarmScheduler.cancelDeviceAutoClockOut(context)
        // Both alarms are cancelled before the launch intent is resolved. If the package has no
        // launcher activity, the alarms stay cancelled and no screen opens.
        ShiftEndAlarmScheduler.cancelShiftEndAlarm(context)
        // Launch app
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntent != null) {
            // The app receives the shift, day and check-in ids. User id and organization are not
            // forwarded.
            launchIntent.putExtra("extra_trigger_clock_out", true)
            launchIntent.putExtra("extra_shift_end_time", shiftEndTime)
            launchIntent.putExtra("extra_snooze_count", snoozeCount)
            launchIntent.putExtra("extra_shift_id", shiftId)
            launchIntent.putExtra("extra_shift_day", shiftDay)
            launchIntent.putExtra("extra_check_in_id", checkInId)
            launchIntent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(launchIntent)
        }
    }

    /**
     * Snoozing is based on the scheduled end time, not the current time. The extension signal and
     * the rescheduled alarm both receive snoozeCount + 1, so a later notification offers only
     * Clock Out Now.
     */
    private fun handleSnooze(
        context: Context,
        shiftEndTime: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String
    ) {
        val snoozeDurationMs = ShiftEndAlarmScheduler.getPersistedSnoozeDurationMs(context)
        val gracePeriodMinutes = ShiftEndAlarmScheduler.getPersistedGracePeriodMinutes(context)
        val alarmLeadTime = ShiftEndAlarmScheduler.getPersistedAlarmLeadTimeMinutes(context)

        Log.d(TAG, "Snooze action from notification — extending by ${snoozeDurationMs}ms")

        // Example: an end of 17:00 with a 900000 ms snooze gives 17:15, and snoozeDurationMinutes
        // below is 900000 / 60000 = 15. The integer division truncates, so 90000 ms becomes 1.
        val extendedEndTime = shiftEndTime + snoozeDurationMs

        // 1. Send extension signal
        ShiftEndExtensionHelper.sendExtensionSignal(
            context = context,
            newEndTime = extendedEndTime,
            gracePeriodMinutes = gracePeriodMinutes,
            snoozeCount = snoozeCount + 1,
            shiftId = shiftId,
            shiftDay = shiftDay,
            userId = userId,
            organization = organization,
            attInRefKey = checkInId
        )

        // 2. Reschedule alarm at extended time
        ShiftEndAlarmScheduler.scheduleShiftEndAlarm(
            context = context,
            shiftEndTimeMillis = extendedEndTime,
            snoozeCount = snoozeCount + 1,
            shiftId = shiftId,
            shiftDay = shiftDay,
            checkInId = checkInId,
            userId = userId,
            organization = organization,
            gracePeriodMinutes = gracePeriodMinutes,
            snoozeDurationMinutes = snoozeDurationMs / 60000L,
            alarmLeadTimeMinutes = alarmLeadTime
        )

    }

    /**
     * 1001 is the same id that ShiftEndNotifier posts under, so this cancel removes that
     * notification.
     */
    private fun dismissNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(1001)
    }

    companion object {
        private const val TAG = "ShiftEndNotifAction"
    }
}
