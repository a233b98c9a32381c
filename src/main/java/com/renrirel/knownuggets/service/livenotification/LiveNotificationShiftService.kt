/*
 * Runs a started foreground service that shows one ongoing notification with a custom layout,
 * counting down to the end of a shift. onStartCommand reads a ShiftListItem from the intent,
 * creates the channel and goes foreground with a bare notification. startCountDown then runs a
 * one-second CountDownTimer, and each tick rebuilds the notification through updateNotification
 * with the remaining time and a percent progress. When the timer finishes, the notification
 * switches to its ended state with an end-shift button and the device vibrates. Swiping the
 * notification away fires NotificationDismissReceiver, which stops the service; onDestroy then
 * removes the notification and cancels the timer.
 */
package com.renrirel.knownuggets.service.livenotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.AppResources.color
import com.renrirel.knownuggetssdk.AppResources.drawable
import com.renrirel.knownuggetssdk.AppResources.id
import com.renrirel.knownuggetssdk.AppResources.layout
import com.renrirel.knownuggetssdk.AppResources.string
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.UIUtils
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailView

class LiveNotificationShiftService : Service() {

    private val CHANNEL_ID = "shift_notifications"
    /**
     * startForeground and every notify call use this one ID, so each update replaces the
     * foreground notification instead of adding another.
     */
    private val NOTIFICATION_ID = 178
    private lateinit var notificationManager: NotificationManager
    private var countdownTimer: CountDownTimer? = null
    /**
     * Default texts; onStartCommand overwrites both when shift details are present.
     */
    private var shiftName = "Afternoon Shift"
    private var shiftLocation = "Besant Nagar"
    /**
     * Captured when the service object is created. updateNotification and onTick compare it with
     * the shift start to decide whether the shown start time and the progress baseline come from
     * the shift or from this moment.
     */
    var currentTime: Long = System.currentTimeMillis()
    var shiftDetails: ShiftListItem? = null
    /**
     * Rebuilt from scratch by both updateNotification and createInitialNotification, so no view
     * state carries over between updates.
     */
    private lateinit var customView: RemoteViews

    /**
     * Splits the milliseconds into hours (mod 24), minutes and seconds. For example, 3,725,000 ms
     * gives 1 h 2 min 5 s and prints " 1:02:05", while 125,000 ms has zero hours and prints "
     * 2:05". The %2d pads a single-digit leading field with a space.
     */
    fun formatMillisToTime(millis: Long): String {
        val seconds = (millis / 1000) % 60
        val minutes = (millis / (1000 * 60)) % 60
        val hours = (millis / (1000 * 60 * 60)) % 24
        return if (hours > 0) {
            (String.format("%2d:%02d:%02d", hours, minutes, seconds))
        } else
            (String.format("%2d:%02d", minutes, seconds))
    }


    /**
     * Colours the four text views white when isDarkTheme reports night mode and black otherwise,
     * which includes light and undefined modes. It does this by invoking setTextColor on each view
     * through RemoteViews.setInt.
     */
    private fun setBgBasedOnDarkMode(customView: RemoteViews){
        if (isDarkTheme(this)) {
            customView.setInt(
                id.tvShiftStartTime,
                "setTextColor",
                resources.getColor(color.white)
            )

            customView.setInt(
                id.tvShiftEndTime,
                "setTextColor",
                resources.getColor(color.white)
            )
            customView.setInt(
                id.notification_title,
                "setTextColor",
                resources.getColor(color.white)
            )
            customView.setInt(
                id.notification_name_location,
                "setTextColor",
                resources.getColor(color.white)
            )
        } else {
            customView.setInt(
                id.tvShiftStartTime,
                "setTextColor",
                resources.getColor(color.black)
            )

            customView.setInt(
                id.tvShiftEndTime,
                "setTextColor",
                resources.getColor(color.black)
            )
            customView.setInt(
                id.notification_title,
                "setTextColor",
                resources.getColor(color.black)
            )

            customView.setInt(
                id.notification_name_location,
                "setTextColor",
                resources.getColor(color.black)
            )
        }
    }


    /**
     * Builds and posts a fresh notification, either for one tick or for the final state. The start
     * label shows currentTime when the service began before the shift start, and the shift start
     * otherwise, both as "h:mm a"; the end label is the shift end. shiftDetails must be set,
     * because the start comparison dereferences it.
     */
    fun updateNotification(timerText: String, progress: Int, isShiftEnded: Boolean) {
        // Use the custom layout

        customView = RemoteViews(packageName, layout.shift_live_notification_layout)
        // Adjust padding below API level 31
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // 16 dp converted to pixels and applied on all four sides of the notification root.
            val padding = UIUtils.dp2px(resources, 16f).toInt()
            customView.setViewPadding(id.rl_shift_notification, padding, padding, padding, padding)
        }
        // Set the time text in the TextViews (start and end times)
        if (currentTime < shiftDetails!!.startTime)
            customView.setTextViewText(
                id.tvShiftStartTime,
                TimeUtils.getFormattedDate(currentTime, "h:mm a")
            )
        else
            customView.setTextViewText(
                id.tvShiftStartTime,
                shiftDetails?.startTime?.let { TimeUtils.getFormattedDate(it, "h:mm a") }
            )

        customView.setTextViewText(
            id.tvShiftEndTime,
            shiftDetails?.endTime?.let { TimeUtils.getFormattedDate(it, "h:mm a") }
        )

        // Set the notification title
        customView.setTextViewText(id.notification_title, timerText)
        customView.setTextViewText(id.notification_name_location, "$shiftName, $shiftLocation")
        // Set the progress bar's progress value
        customView.setProgressBar(id.notification_progress, 100, progress, false)
        setBgBasedOnDarkMode(customView)
        // Set the end shift notification (final state)
        if (isShiftEnded) {
            // Only applied when the shift has ended. Calls for a shift that has not ended start
            // from a new RemoteViews, so they keep the layout's own visibility.
            customView.setViewVisibility(id.rlProgress, View.GONE)
            customView.setViewVisibility(id.btnEndShift, View.VISIBLE)
        }

        // Create an Intent for when the notification is dismissed (swipe to dismiss)
        val dismissIntent = Intent(this, NotificationDismissReceiver::class.java)
        // The system broadcasts this when the user removes the notification, and the receiver then
        // stops the service.
        val dismissPendingIntent = PendingIntent.getBroadcast(this, 0,
            dismissIntent, PendingIntent.FLAG_IMMUTABLE)

        // The extras tell MainActivity the notification ID, the shift and whether it has ended.
        // NEW_TASK with CLEAR_TASK clears the activity's existing task before launching it.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("NOTIFICATION_ID", NOTIFICATION_ID)
            putExtra("type","new_shift")
            putExtra("endShift", isShiftEnded)
            putExtra("shiftDay",shiftDetails?.shiftDay)
            putExtra("shiftId",shiftDetails?.key)
            putExtra("shiftDetails",shiftDetails)
        }
        // This uses the same request code and target as createInitialNotification, so
        // FLAG_UPDATE_CURRENT keeps a single shared PendingIntent whose extras are replaced by the
        // latest call. For example, endShift turns true after the timer finishes.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The end-shift button and the notification body open the same activity intent.
        customView.setOnClickPendingIntent(id.btnEndShift, pendingIntent)



        // Build and display the notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(drawable.ic_know_logo_primary)
            .setCustomContentView(customView)
            .setCustomBigContentView(customView) // Use the custom layout
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setDeleteIntent(dismissPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setAutoCancel(!isShiftEnded) // Auto-cancel after click if shift hasn't ended
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setContentTitle(getString(string.app_name))
            .build()

        // Show the updated notification
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reposting under NOTIFICATION_ID replaces the foreground notification in place, and
        // setOnlyAlertOnce keeps the per-second updates from alerting again.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    // Stops the service when the user dismisses the notification
    class NotificationDismissReceiver : BroadcastReceiver() {
        /**
         * Runs from the delete PendingIntent. Stopping the service triggers onDestroy, which
         * removes the foreground notification and cancels the countdown; a null context leaves the
         * service running.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("NotificationDismiss", "Notification dismissed")
            context?.stopService(Intent(context, LiveNotificationShiftService::class.java))
        }
    }

    /**
     * Vibrates once for 1000 ms, using VibrationEffect at default amplitude on API 26+ and the
     * older duration overload below it. Does nothing when no vibrator service is available.
     */
    fun vibrate() {
        val vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)

        if (vibrator != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE)
                vibrator.vibrate(vibrationEffect)
            } else {
                vibrator.vibrate(1000)
            }
        }
    }


    /**
     * Returns the percent of the span from startTime to endTime that has already elapsed, clamped
     * to 0..100. With start 0, end 8 h and now 2 h, it gives 2/8*100 = 25; a time before start
     * gives a negative value that is clamped to 0. If endTime equals startTime, the float division
     * yields infinity or NaN, which toInt and coerceIn turn into 100 or 0.
     */
    fun calculateProgress(startTime: Long, endTime: Long): Int {
        // Reads the clock itself; this local shadows the field of the same name.
        val currentTime = System.currentTimeMillis()
        val progress = ((currentTime - startTime).toFloat() / (endTime - startTime) * 100).toInt()
        return progress.coerceIn(0, 100)
    }

    /**
     * Builds the notification handed to startForeground before any shift data is shown. The layout
     * is attached without text, progress or theme colours, and only as the collapsed content view;
     * the first tick's updateNotification replaces it.
     */
    fun createInitialNotification(): Notification {

        // Use the custom layout
        customView = RemoteViews(packageName, layout.shift_live_notification_layout)

        val dismissIntent = Intent(this, NotificationDismissReceiver::class.java)
        val dismissPendingIntent = PendingIntent.getBroadcast(this, 0,
            dismissIntent, PendingIntent.FLAG_IMMUTABLE)

        // Intent to open the app when the notification is clicked
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("NOTIFICATION_ID", NOTIFICATION_ID)
            putExtra("type","new_shift")
            putExtra("shiftDay",shiftDetails?.shiftDay)
            putExtra("shiftId",shiftDetails?.key)
            putExtra("shiftDetails",shiftDetails)
        }
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // Build the notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(drawable.ic_know_logo_primary)
            .setCustomContentView(customView) // Use the custom layout
            .setAutoCancel(true)  // Notification will disappear when clicked
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setDeleteIntent(dismissPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)  // High priority notification
            .setContentIntent(pendingIntent)  // Set the pending intent when the notification is tapped
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentTitle(getString(string.app_name))
            .build()
        return notification
    }


    /**
     * Runs on every start command, and only on API 26+; creating a channel again with the same ID
     * keeps the existing channel's importance.
     */
    fun createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH  // High importance for priority
            val channel = NotificationChannel(CHANNEL_ID, "Shift Notification", importance).apply {
                description = "Notifications for the ending the shifts"
            }
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * Masks the night bits out of uiMode; only UI_MODE_NIGHT_YES counts as dark.
     */
    fun isDarkTheme(context: Context): Boolean {
        return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                true // Dark theme
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                false // Light theme
            }
            else -> false // Night mode is undefined
        }
    }


    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // STOP_FOREGROUND_REMOVE needs API 24, so older versions skip this call; on newer versions
        // leaving the foreground state also takes down the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        countdownTimer?.cancel()  // Cancel the timer when service is destroyed
    }

    /**
     * A null intent, as delivered when the system restarts a START_STICKY service, stops the
     * service at once. Otherwise the shift comes from the "shiftDetails" serializable extra.
     * Anything that is not a ShiftListItem becomes null, and the service then stays foreground
     * with the bare notification and no countdown.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        val serviceShiftValidFrom =
            intent.getSerializableExtra("shiftDetails")
        shiftDetails = serviceShiftValidFrom as? ShiftListItem

        // startForeground posts to CHANNEL_ID, so on API 26+ the channel has to exist before that
        // call.
        createNotificationChannel()  // Ensure the channel is created first
        // If the platform refuses to start the foreground service, the error is logged and the
        // service stops before any countdown begins.
        try {
            startForeground(NOTIFICATION_ID, createInitialNotification())
        } catch (e: Exception) {
            Log.e("LNSS", "Error starting foreground service: ${e.message}")
            stopSelf()
            return START_NOT_STICKY
        }
        // CountDownTimer delivers its ticks through the main thread's message queue. The first
        // tick therefore runs after this method returns, when name and location below are already
        // set.
        startCountDown()
        if (shiftDetails != null) {
            shiftLocation = shiftDetails!!.location
            shiftName = ShiftDetailView.getShiftName(shiftDetails!!)
        } else {
            Log.e("LNSS", "ShiftDetails is null service")
        }

        // Lets the system recreate the service after it is killed; that restart arrives with a
        // null intent and is stopped by the check above.
        return START_STICKY
    }

    /**
     * Cancels any previous timer so that repeated start commands never leave two timers updating
     * the notification. The duration runs from now to the shift end; for example, an end 90
     * minutes ahead gives a 5,400,000 ms timer ticking every second. An end time already past, or
     * missing shift details, starts no timer.
     */
    fun startCountDown(){
        countdownTimer?.cancel()
        if (shiftDetails != null) {
            val endTime = shiftDetails!!.endTime
            val duration = endTime - System.currentTimeMillis()  // Calculate the time difference
            Log.d("shiftCountDownTime", "Countdown duration: $duration ms")
            Log.d("shiftCountDownTime", "EndTime: ${shiftDetails?.endTime}")


            if (duration > 0) {
                // Start the countdown timer
                countdownTimer = object : CountDownTimer(duration, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Calculate progress
                        var progress: Int? = null
                        val timeText = formatMillisToTime(millisUntilFinished)

                        // Progress normally measures from the shift start. When the service was
                        // created before the shift began, it is measured from the service's
                        // creation time instead, so the bar starts moving as soon as the
                        // notification appears.
                        if (shiftDetails != null) {
                            progress = calculateProgress(shiftDetails!!.startTime, endTime)
                        }
                        if (currentTime < shiftDetails!!.startTime) {
                            progress = calculateProgress(currentTime, endTime)
                        }
                        if (progress != null) {
                            Log.d("progresss", "" + progress)
                            updateNotification(
                                "Shift Ends in $timeText",
                                progress,
                                false
                            )
                        }
                    }

                    // In the final state the end-shift message replaces the timer text and the
                    // progress row is hidden, so the 0 passed here is not shown. The device then
                    // vibrates once.
                    override fun onFinish() {
                        updateNotification(
                            getString(com.renrirel.knownuggets.service.AppResources.string.end_shift_notification_message),
                            0,
                            true
                        )
                        vibrate()
                    }
                }.start()
            } else {
                Log.e("shiftCountDownTime", "Countdown duration is negative or zero; timer not started.")
            }
        }
    }


    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
