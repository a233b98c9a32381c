/*
 * Shows the shift-end alarm, either as a full-screen activity or as a high-priority notification.
 * fire first drops the alarm if the end time is 0, if the user is already clocked out, or if the
 * grace period has passed. It then records a pending flag in shared preferences and picks the
 * activity or the notification according to overlay permission. postNotification sets the title,
 * action buttons and channel from two things: whether this is the exact end and whether the alarm
 * was snoozed. Its buttons route either to ShiftEndNotificationActionReceiver or straight to the
 * app's launch activity. The notification is always posted as id 1001 with fixed PendingIntent
 * request codes, so each new alarm replaces the previous one.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renrirel.knownuggetssdk.AppResources
import java.util.Date

object ShiftEndNotifier {

    private const val TAG = "ShiftEndNotifier"

    /**
     * Check if the app has overlay permission to show full-screen alarm.
     */
    fun canShowFullScreenAlarm(context: Context): Boolean {
        // Only overlay permission is checked here. It decides both the delivery path in fire and
        // the channel and intents in postNotification.
        return Settings.canDrawOverlays(context)
    }

    /**
     * Shows the shift end alarm: launches the full-screen alarm activity when
     * overlay permission is granted, otherwise posts a notification.
     */
    fun fire(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        isExactEndTime: Boolean,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        shiftName: String = "",
        locationName: String = "",
        clockInTimeMillis: Long = 0
    ) {
        // An end time of 0 is the same missing-value marker that the action receiver rejects.
        if (shiftEndTimeMillis == 0L) {
            Log.w(TAG, "shiftEndTime=0, skipping")
            return
        }

        val pm = ShiftEndAlarmScheduler

        // Nothing is written to preferences when the alarm is suppressed, so the pending flag is
        // set only for alarms that are actually shown.
        if (pm.isAlreadyClockedOut(context)) {
            Log.d(TAG, "Already clocked out, suppressing alarm")
            return
        }

        // Example: with an end of 17:00 and a 10-minute grace period, alarms are suppressed from
        // 17:10 onward. With a grace period of 0, they are suppressed from the end time itself.
        val gracePeriodMillis = pm.getPersistedGracePeriodMinutes(context) * 60000L
        if (System.currentTimeMillis() >= shiftEndTimeMillis + gracePeriodMillis) {
            Log.d(TAG, "Past auto-clock-out threshold, suppressing alarm")
            return
        }

        // Mark alarm as pending before attempting to launch.
        context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("pref_key_alarm_pending", true)
            .apply()

        // The overlay branch starts the activity directly and creates no channels or notification.
        // Channels are only needed in the fallback branch.
        if (Settings.canDrawOverlays(context)) {
            // Launch the alarm activity directly.
            val activityIntent = Intent(context, ShiftEndAlarmActivity::class.java).apply {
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
                putExtra("extra_clock_in_time", clockInTimeMillis)
                // With CLEAR_TOP and SINGLE_TOP together, an alarm activity already on top
                // receives the new extras through onNewIntent instead of being stacked a second
                // time.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(activityIntent)
            Log.d(TAG, "Full-screen alarm launched (overlay permission granted)")
        } else {
            createNotificationChannels(context)
            postNotification(
                context, shiftEndTimeMillis, snoozeCount, isExactEndTime,
                shiftId, shiftDay, checkInId, userId, organization,
                shiftName, locationName, clockInTimeMillis
            )
            Log.d(TAG, "Notification fallback posted (no overlay permission)")
        }
    }

    /**
     * Channels exist only from API 26. Re-creating an existing id does not change its importance
     * or sound, so these settings apply as the channel was first created.
     */
    private fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The sound falls back from alarm to notification to ringtone. If all three are null, the
        // channel is created without a custom sound.
        val alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        val alarmChannel = NotificationChannel(
            "shift_end_alarm_v2",
            "Shift End Alarm",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Full-screen alarm for shift ending"
            // This is the only channel that bypasses Do Not Disturb and plays at alarm volume
            // (USAGE_ALARM).
            setBypassDnd(true)
            if (alarmSoundUri != null) setSound(alarmSoundUri, audioAttributes)
            enableVibration(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(alarmChannel)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val defaultAudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // The reminder channel uses the notification tone and usage, and does not bypass Do Not
        // Disturb.
        val reminderChannel = NotificationChannel(
            "shift_end_reminder",
            "Shift End Reminder",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Reminder when your shift is ending"
            if (defaultSoundUri != null) setSound(defaultSoundUri, defaultAudioAttributes)
            enableVibration(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(reminderChannel)
    }

    // Notification fallback (no overlay permission)
    private fun postNotification(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        isExactEndTime: Boolean,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        shiftName: String,
        locationName: String,
        clockInTimeMillis: Long
    ) {
        // The permission is checked again here. The result picks the channel, the category, the
        // tap target and whether a full-screen intent is attached.
        val canShowOverlay = canShowFullScreenAlarm(context)

        // These extras are shared by both alarm-activity intents, so the full-screen and tap paths
        // give the activity the same data.
        val putAlarmExtras: Intent.() -> Unit = {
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
            putExtra("extra_clock_in_time", clockInTimeMillis)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // Full-screen intent (triggers activity over lock screen when overlay permission granted)
        val fullScreenPendingIntent = if (canShowOverlay) {
            val fullScreenIntent = Intent(context, ShiftEndAlarmActivity::class.java)
            fullScreenIntent.putAlarmExtras()
            // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with this
            // request code, so the newest alarm's values win.
            PendingIntent.getActivity(context, 2001, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else null

        // Tapping the notification opens the alarm screen without sound, or the app
        val contentPendingIntent = if (canShowOverlay) {
            val contentIntent = Intent(context, ShiftEndAlarmActivity::class.java)
            contentIntent.putAlarmExtras()
            // Opening from a tap adds extra_suppress_sound. The full-screen launch above does not.
            contentIntent.putExtra("extra_suppress_sound", true)
            PendingIntent.getActivity(context, 2004, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            // Without overlay permission, a tap opens the app's launch activity without the
            // clock-out trigger (request code 2004).
            mainActivityPendingIntent(
                context, shiftEndTimeMillis, snoozeCount, shiftId, shiftDay, checkInId, false
            )
        }

        // Once the shift has ended or was snoozed, only clocking out now is offered
        val clockOutNowOnly = isExactEndTime || snoozeCount > 0

        // Example: a reminder for the exact end that was never snoozed gets the title "has ended"
        // and, because clockOutNowOnly is true, the text "Tap to clock out now".
        val notificationTitle = if (isExactEndTime) "Your shift has ended" else "Your shift is ending soon"
        val bodyLine1 = if (clockOutNowOnly) "Tap to clock out now" else "Tap to clock out or snooze"

        // "Clock Out" action
        val clockOutPendingIntent = if (clockOutNowOnly) {
            // When only clocking out now is offered, the button opens the app with the clock-out
            // trigger. It falls back to the receiver broadcast only when no launch intent exists.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                putExtra("extra_trigger_clock_out", true)
                putExtra("extra_shift_end_time", shiftEndTimeMillis)
                putExtra("extra_snooze_count", snoozeCount)
                putExtra("extra_shift_id", shiftId)
                putExtra("extra_shift_day", shiftDay)
                putExtra("extra_check_in_id", checkInId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            if (launchIntent != null) {
                // 2002 is also used by the broadcast version. Activity and broadcast
                // PendingIntents are separate kinds, so they do not replace each other.
                PendingIntent.getActivity(context, 2002, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                broadcastClockOutPendingIntent(
                    context, shiftEndTimeMillis, snoozeCount, isExactEndTime,
                    shiftId, shiftDay, checkInId, userId, organization
                )
            }
        } else {
            // This reaches ShiftEndNotificationActionReceiver.handleClockOut. With a non-exact
            // time, no snoozes and the end still ahead, that handler schedules the end-time alarm
            // instead of clocking out.
            broadcastClockOutPendingIntent(
                context, shiftEndTimeMillis, snoozeCount, isExactEndTime,
                shiftId, shiftDay, checkInId, userId, organization
            )
        }

        // "Snooze" action
        val snoozeIntent = Intent(context, ShiftEndNotificationActionReceiver::class.java).apply {
            action = "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_SNOOZE"
            putExtra("extra_shift_end_time", shiftEndTimeMillis)
            putExtra("extra_snooze_count", snoozeCount)
            putExtra("extra_shift_id", shiftId)
            putExtra("extra_shift_day", shiftDay)
            putExtra("extra_check_in_id", checkInId)
            putExtra("extra_user_id", userId)
            putExtra("extra_organization", organization)
        }
        // A Snooze button is added in every case, including when the clock-out label reads "clock
        // out now".
        val snoozePendingIntent = PendingIntent.getBroadcast(context, 2003, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val clockOutLabel = if (clockOutNowOnly) {
            context.getString(AppResources.string.clock_out_now)
        } else {
            context.getString(AppResources.string.clock_out_on_time)
        }

        // Blank shift or location names and a clock-in time of 0 leave their lines out. Example
        // with snoozeCount 2: "Snoozed: 2 times" followed by "Scheduled clock-out: 05:15 PM".
        val details = buildString {
            if (shiftName.isNotEmpty()) appendLine("Shift: $shiftName")
            if (locationName.isNotEmpty()) appendLine("Location: $locationName")
            if (clockInTimeMillis > 0L) appendLine("Clocked in: ${formatTime(clockInTimeMillis)}")
            if (snoozeCount > 0) appendLine("Snoozed: $snoozeCount time${if (snoozeCount > 1) "s" else ""}")
            append("Scheduled clock-out: ${formatTime(shiftEndTimeMillis)}")
        }

        // The channel must match the one created in createNotificationChannels, or the
        // notification uses a channel that was never set up.
        val channelId = if (canShowOverlay) "shift_end_alarm_v2" else "shift_end_reminder"

        // Build notification
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(AppResources.drawable.ic_notify_know)
            .setContentTitle(notificationTitle)
            .setContentText(bodyLine1)
            .setStyle(NotificationCompat.BigTextStyle().bigText(details))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(if (canShowOverlay) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
        // A full-screen intent is attached only in the overlay case, where it starts
        // ShiftEndAlarmActivity.
        if (fullScreenPendingIntent != null) {
            notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true)
        }
        // Ongoing and not auto-cancelled, so the notification stays until it is cancelled by id
        // 1001, as the action receiver does.
        notificationBuilder
            .setContentIntent(contentPendingIntent)
            .addAction(0, clockOutLabel, clockOutPendingIntent)
            .addAction(0, context.getString(AppResources.string.snooze), snoozePendingIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Count down to the shift end while it is still ahead
        if (!isExactEndTime && shiftEndTimeMillis > System.currentTimeMillis() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The chronometer counts down to shiftEndTimeMillis. It is set only for a future,
            // non-exact end on API 24 and above, where a countdown chronometer is available.
            notificationBuilder
                .setUsesChronometer(true)
                .setWhen(shiftEndTimeMillis)
                .setChronometerCountDown(true)
        }

        val notification = notificationBuilder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with the fixed id 1001 replaces any earlier shift-end notification instead of
        // adding another.
        notificationManager.notify(1001, notification)
        Log.d(TAG, "Notification posted: isExactEndTime=$isExactEndTime")
    }

    /**
     * Lowercase am/pm markers become uppercase, for example "05:05 pm" becomes "05:05 PM". Markers
     * in other forms pass through unchanged.
     */
    private fun formatTime(timeMillis: Long): String {
        return DateFormat.format("hh:mm a", Date(timeMillis)).toString()
            .replace("am", "AM")
            .replace("pm", "PM")
    }

    /**
     * Uses request code 2002 with the clock-out action, so the receiver's when-branch sends it to
     * handleClockOut. Unlike the activity intents, it carries user id and organization.
     */
    private fun broadcastClockOutPendingIntent(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        isExactEndTime: Boolean,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String
    ): PendingIntent {
        val intent = Intent(context, ShiftEndNotificationActionReceiver::class.java).apply {
            action = "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_CLOCK_OUT"
            putExtra("extra_shift_end_time", shiftEndTimeMillis)
            putExtra("extra_snooze_count", snoozeCount)
            putExtra("extra_is_exact_end_time", isExactEndTime)
            putExtra("extra_shift_id", shiftId)
            putExtra("extra_shift_day", shiftDay)
            putExtra("extra_check_in_id", checkInId)
            putExtra("extra_user_id", userId)
            putExtra("extra_organization", organization)
        }
        return PendingIntent.getBroadcast(context, 2002, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * If the package has no launch intent, an empty Intent() is wrapped instead. The request code
     * is 2002 when it triggers clock-out and 2004 otherwise, the same code the alarm-activity tap
     * intent uses.
     */
    private fun mainActivityPendingIntent(
        context: Context,
        shiftEndTimeMillis: Long,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        triggerClockOut: Boolean
    ): PendingIntent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            if (triggerClockOut) putExtra("extra_trigger_clock_out", true)
            putExtra("extra_shift_end_time", shiftEndTimeMillis)
            putExtra("extra_snooze_count", snoozeCount)
            putExtra("extra_shift_id", shiftId)
            putExtra("extra_shift_day", shiftDay)
            putExtra("extra_check_in_id", checkInId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        } ?: Intent()
        return PendingIntent.getActivity(context, if (triggerClockOut) 2002 else 2004, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
