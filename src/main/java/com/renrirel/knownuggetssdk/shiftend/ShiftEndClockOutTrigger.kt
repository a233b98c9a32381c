package com.renrirel.knownuggetssdk.shiftend

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Process-wide in-memory state that is not persisted, so it is lost when the process ends.
 */
object ShiftEndClockOutTrigger {

    private const val TAG = "ShiftEndClockOutTrigger"

    @Volatile
    var isPending: Boolean = false
        private set
    @Volatile
    var pendingShiftId: String = ""
        private set

    @Volatile
    var isSmartClockOut: Boolean = false
        private set

    /**
     * Set the pending clock-out trigger from the incoming intent.
     */
    fun setFromIntent(intent: Intent?) {
        // With no context, the notification is left in place.
        setFromIntent(null, intent)
    }

    fun setFromIntent(context: Context?, intent: Intent?) {
        // Intents without this extra set to true leave the current state untouched.
        if (intent?.getBooleanExtra("extra_trigger_clock_out", false) == true) {
            isPending = true
            isSmartClockOut = true
            pendingShiftId = intent.getStringExtra("extra_shift_id") ?: ""
            Log.d(TAG, "Clock-out trigger set: shiftId=$pendingShiftId")
            // Removing the extra means handling the same Intent again does not re-arm the trigger.
            intent.removeExtra("extra_trigger_clock_out")
            // Cancel the shift-end notification.
            if (context != null) {
                try {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    nm?.cancel(1001)
                } catch (t: Throwable) {
                    // Don't let notification clearing break trigger consumption.
                }
            }
        }
    }

    /**
     * Check and consume the trigger.
     * Returns true when pending and clears the flag.
     */
    fun consumeIfPending(): Boolean {
        // Only isPending is reset. isSmartClockOut and pendingShiftId remain until clear() or
        // clearSmartClockOut().
        if (isPending) {
            isPending = false
            Log.d(TAG, "Clock-out trigger consumed")
            return true
        }
        return false
    }

    fun clear() {
        isPending = false
        isSmartClockOut = false
        pendingShiftId = ""
    }

    /**
     * Clear only the smart clock-out flag.
     */
    fun clearSmartClockOut() {
        isSmartClockOut = false
    }
}
