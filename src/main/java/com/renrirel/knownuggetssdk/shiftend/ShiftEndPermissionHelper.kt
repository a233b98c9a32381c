/*
 * Walks the user through four system permissions that shift-end alerts rely on: notifications,
 * exact alarms, full-screen intents and drawing over other apps. Each has a `has…` check, and
 * `hasAllPermissions` combines them. `requestPermissionsSequentially` chains one private
 * `request…IfNeeded` step per permission, where each step's callback starts the next. A step whose
 * check already passes calls straight through without a dialog. Otherwise it shows a dialog
 * offering to open that permission's settings screen or to skip, and either choice moves on to the
 * next step.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper

object ShiftEndPermissionHelper {

    private const val TAG = "ShiftEndPermissionHelper"

    /**
     * Check if notifications are enabled for the app
     */
    fun hasNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Check if exact alarm scheduling is allowed
     */
    fun hasExactAlarmPermission(context: Context): Boolean {
        // Exact-alarm access can only be revoked from Android 12 (S) on, so older versions always
        // report it as allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else {
            // Pre-Android 12 doesn't need special permission
            true
        }
    }

    /**
     * Check if full screen intent is allowed
     */
    fun hasFullScreenIntentPermission(context: Context): Boolean {
        // Full-screen intent access is only checked from Android 14 on, and every older version
        // returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.canUseFullScreenIntent()
        } else {
            // Pre-Android 14 doesn't need special permission
            true
        }
    }

    /**
     * Check if overlay (display over other apps) permission is granted
     */
    fun hasOverlayPermission(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * Check if all required permissions for shift end notifications are granted
     */
    fun hasAllPermissions(context: Context): Boolean {
        // The `&&` chain stops at the first missing permission and checks them in the same order
        // in which they are requested.
        return hasNotificationsEnabled(context) &&
                hasExactAlarmPermission(context) &&
                hasFullScreenIntentPermission(context) &&
                hasOverlayPermission(context)
    }

    /**
     * Request all permissions - each permission request waits for the previous one to complete
     * by showing the dialog only when needed
     */
    fun requestPermissionsSequentially(context: Context, onComplete: () -> Unit) {
        // Start with notifications
        requestNotificationsIfNeeded(context) {
            // After notifications, request exact alarm
            requestExactAlarmIfNeeded(context) {
                // After exact alarm, request full screen intent
                requestFullScreenIntentIfNeeded(context) {
                    // After full screen intent, request overlay
                    requestOverlayIfNeeded(context) {
                        // All done
                        onComplete()
                    }
                }
            }
        }
    }

    /**
     * Every request step follows this pattern: if the check passes, `onDone` runs at once.
     * Otherwise a dialog's grant or skip button runs `onDone`. On grant, `onDone` runs right after
     * `startActivity` returns, so the next dialog appears while the settings screen opens rather
     * than after the user comes back.
     */
    private fun requestNotificationsIfNeeded(context: Context, onDone: () -> Unit) {
        if (hasNotificationsEnabled(context)) {
            onDone()
            return
        }

        showPermissionDialog(
            context = context,
            title = context.getString(R.string.perm_notifications_title),
            message = context.getString(R.string.perm_notifications_message),
            onGrantClicked = {
                // Open notification settings for this app
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 on, this opens the app's own notification settings page,
                    // identified by the package extra. Older versions fall back to the general
                    // app-details screen, addressed by a `package:` URI.
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    }
                } else {
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }
                }
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // A failure to launch settings is only logged, and the chain still continues
                    // through `onDone`.
                    Log.e(TAG, "Failed to open notification settings", e)
                }
                onDone()
            },
            onSkipClicked = onDone
        )
    }

    private fun requestExactAlarmIfNeeded(context: Context, onDone: () -> Unit) {
        if (hasExactAlarmPermission(context)) {
            onDone()
            return
        }

        // This dialog is reached only on Android 12 or later, because `hasExactAlarmPermission`
        // returns true below that. So the version check inside the grant handler always holds
        // here.
        showPermissionDialog(
            context = context,
            title = context.getString(R.string.perm_exact_alarm_title),
            message = context.getString(R.string.perm_exact_alarm_message),
            onGrantClicked = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }
                    context.startActivity(intent)
                }
                onDone()
            },
            onSkipClicked = onDone
        )
    }

    private fun requestFullScreenIntentIfNeeded(context: Context, onDone: () -> Unit) {
        if (hasFullScreenIntentPermission(context)) {
            onDone()
            return
        }

        // This dialog is reached only on Android 14 or later, because
        // `hasFullScreenIntentPermission` returns true on older versions.
        showPermissionDialog(
            context = context,
            title = context.getString(R.string.perm_full_screen_title),
            message = context.getString(R.string.perm_full_screen_message),
            onGrantClicked = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }
                    context.startActivity(intent)
                }
                onDone()
            },
            onSkipClicked = onDone
        )
    }

    private fun requestOverlayIfNeeded(context: Context, onDone: () -> Unit) {
        if (hasOverlayPermission(context)) {
            onDone()
            return
        }

        showPermissionDialog(
            context = context,
            title = context.getString(R.string.perm_overlay_title),
            message = context.getString(R.string.perm_overlay_message),
            onGrantClicked = {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                    data = Uri.parse("package:${context.packageName}")
                }
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to open overlay settings", e)
                }
                onDone()
            },
            onSkipClicked = onDone
        )
    }

    /**
     * Maps the helper's OK button to `onGrantClicked` and its cancel button to `onSkipClicked`.
     * The button labels are "go to settings" and "skip for now".
     */
    private fun showPermissionDialog(
        context: Context,
        title: String,
        message: String,
        onGrantClicked: () -> Unit,
        onSkipClicked: () -> Unit
    ) {
        try {
            AlertDialogHelper.showTitleMessageDialog(
                context,
                title,
                message,
                true,
                context.getString(R.string.go_to_settings),
                context.getString(R.string.skip_for_now),
                false,
                object : AlertDialogHelper.OkCancelListener {
                    override fun onOkClicked() {
                        onGrantClicked()
                    }

                    override fun onCancelClicked() {
                        onSkipClicked()
                    }
                }
            )
        } catch (e: Exception) {
            // If the dialog cannot be shown, the step is treated as skipped so that the sequence
            // still reaches `onComplete`.
            Log.e(TAG, "Error showing permission dialog", e)
            // If dialog fails, just call onSkipClicked
            onSkipClicked()
        }
    }
}
