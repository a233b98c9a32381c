/*
 * Runs as a WorkManager coroutine job that records an automatic clock-out for a shift described by
 * its input data. doWork reads the shift fields, gives up when the end time or shift id is
 * missing, and stops early once ShiftEndAlarmScheduler reports the user already clocked out. It
 * passes the shift data, the snooze count and the original end time from the "pref_shift_end_data"
 * preferences to ShiftEndExtensionHelper.writeAutoClockOut. On success it marks the shift clocked
 * out, cancels the alarm, replaces alarm notification 1001 with a silent status notice 1002,
 * stores a pending-delivery record and tries to notify the SDK at once; on failure WorkManager
 * retries.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import java.util.Date

class AutoClockOutWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private fun createStatusChannel(context: Context, notificationManager: NotificationManager) {
        // Channels exist only from API 26; below that the builder's channel id is ignored, so
        // there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // An existing channel is left as is, so repeated runs create it only once.
        if (notificationManager.getNotificationChannel("shift_end_status") != null) return

        // Low importance together with no sound, vibration or lights keeps the status notice
        // quiet, and public lockscreen visibility shows its full text on the lock screen.
        val channel = NotificationChannel(
            "shift_end_status",
            "Shift End Status",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Status notices after auto clock-out"
            setSound(null, null)
            enableVibration(false)
            enableLights(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * All exceptions are caught and logged, so a failure here never changes the worker's result
     * after the clock-out was written.
     */
    private fun replaceWithAutoClockedOutNotification(context: Context, shiftEndTime: Long) {
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Dismiss the shift-end alarm notification.
            notificationManager.cancel(1001)

            createStatusChannel(context, notificationManager)

            // The format gives 12-hour time and the replaces uppercase the marker; for example,
            // 17:05 gives "05:05 pm", which becomes "05:05 PM".
            val timeStr = DateFormat.format("hh:mm a", Date(shiftEndTime)).toString()
                .replace("am", "AM").replace("pm", "PM")

            val notification = NotificationCompat.Builder(
                context, "shift_end_status"
            )
                .setSmallIcon(R.drawable.ic_notify_know)
                .setContentTitle("Auto clocked out")
                .setContentText("You have been automatically clocked out at $timeStr")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSilent(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build()

            // A repeated auto clock-out posts under the same id 1002 and replaces this notice
            // instead of adding a second one.
            notificationManager.notify(
                1002,
                notification
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to post auto-clocked-out notification", e)
        }
    }

    companion object {
        private const val TAG = "AutoClockOutWorker"
    }

    override suspend fun doWork(): Result {
        // Missing strings become empty strings; only shiftEndTime and shiftId are checked below,
        // so the other fields can reach writeAutoClockOut empty.
        val shiftEndTime = inputData.getLong("extra_shift_end_time", 0L)
        val shiftId = inputData.getString("extra_shift_id") ?: ""
        val shiftDay = inputData.getString("extra_shift_day") ?: ""
        val checkInId = inputData.getString("extra_check_in_id") ?: ""
        val userId = inputData.getString("extra_user_id") ?: ""
        val organization = inputData.getString("extra_organization") ?: ""

        // failure() ends the work for good, since a retry would get the same incomplete input.
        if (shiftEndTime == 0L || shiftId.isEmpty()) {
            Log.w(TAG, "Missing required data, failing")
            return Result.failure()
        }

        // Guard: if already clocked out, skip
        if (ShiftEndAlarmScheduler.isAlreadyClockedOut(applicationContext)) {
            Log.d(TAG, "Already clocked out, skipping")
            return Result.success()
        }

        Log.d(TAG, "Executing auto clock-out: shiftEndTime=$shiftEndTime, shiftId=$shiftId")

        val prefs = applicationContext.getSharedPreferences(
            "pref_shift_end_data",
            Context.MODE_PRIVATE
        )

        // Snooze count and the original shift end time, falling back to the current one
        val snoozeCount = prefs.getInt("pref_key_snooze_count", 0)
        // For example, if no original end time was stored, the input end time is used, so the
        // original and actual end times are equal.
        val originalShiftEndTime = prefs.getLong("pref_key_original_shift_end_time", shiftEndTime)

        // Record the auto clock-out
        val success = ShiftEndExtensionHelper.writeAutoClockOut(
            context = applicationContext,
            shiftEndTime = shiftEndTime,
            shiftId = shiftId,
            shiftDay = shiftDay,
            checkInId = checkInId,
            userId = userId,
            organization = organization,
            snoozeCount = snoozeCount,
            originalEndTime = originalShiftEndTime
        )

        // Marking clocked out first makes the guard above, and the one in
        // ShiftEndAlarmFallbackWorker, skip any later run.
        if (success) {
            // Mark as clocked out to prevent further alarms
            ShiftEndAlarmScheduler.markAsClockedOut(applicationContext)
            ShiftEndAlarmScheduler.cancelShiftEndAlarm(applicationContext)

            // Replace the shift-end alarm notification with a status notice.
            replaceWithAutoClockedOutNotification(applicationContext, shiftEndTime)

            // Store pending delivery for when SDK callback can actually fire
            prefs.edit()
                .putBoolean("pref_key_auto_clockout_pending_delivery", true)
                .putString("pref_key_auto_clockout_shift_id", shiftId)
                .putString("pref_key_auto_clockout_shift_day", shiftDay)
                .putLong("pref_key_auto_clockout_time", shiftEndTime)
                .apply()

            // Try immediate delivery if SDK is initialized
            try {
                // Any exception from getInstance or the call is only logged, and the
                // pending-delivery record stored above stays set.
                KnowNuggetsSDK.getInstance().shiftSDKHelper.notifyAutoClockOut(
                    shiftId,
                    shiftDay,
                    shiftEndTime
                )
            } catch (e: Exception) {
                Log.d(TAG, "SDK not initialized, callback will be delivered on next app open")
            }

            Log.d(TAG, "Auto clock-out completed successfully")
            return Result.success()
        }

        Log.e(TAG, "Auto clock-out failed")
        // retry() makes WorkManager run doWork again with the same input after its backoff delay.
        return Result.retry()
    }
}
