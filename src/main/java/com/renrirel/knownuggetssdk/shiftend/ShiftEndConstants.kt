/*
 * Holds the compile-time constants for shift-end alarm handling: notification channel and
 * notification IDs, request codes, the SharedPreferences file and key names, intent extra keys,
 * broadcast action strings, timing values and WorkManager work names. Each value is a `const val`,
 * so it is inlined wherever it is read. Every string here is a storage or matching key, so
 * renaming one leaves data saved under the old name unreadable, or breaks the match between the
 * code that sends a value and the code that reads it.
 */
package com.renrirel.knownuggetssdk.shiftend

object ShiftEndConstants {
    // Notification channel IDs
    const val CHANNEL_ID_SHIFT_END = "shift_end_alarm"
    /**
     * These channel IDs are separate strings, so each one names its own notification channel.
     */
    const val CHANNEL_ID_SHIFT_END_V2 = "shift_end_alarm_v2"
    const val CHANNEL_ID_SHIFT_END_REMINDER = "shift_end_reminder"
    const val CHANNEL_ID_SHIFT_END_STATUS = "shift_end_status"

    // Notification IDs
    const val NOTIFICATION_ID_SHIFT_END = 1001
    /**
     * The two notification IDs must stay different: posting a notification with an ID already in
     * use replaces the earlier notification.
     */
    const val NOTIFICATION_ID_SHIFT_END_STATUS = 1002

    // Request codes
    const val REQUEST_CODE_SHIFT_END = 2001
    /**
     * The request codes must stay different from one another so that each clock-out, snooze and
     * content request can be told apart.
     */
    const val REQUEST_CODE_NOTIFICATION_CLOCK_OUT = 2002
    const val REQUEST_CODE_NOTIFICATION_SNOOZE = 2003
    const val REQUEST_CODE_SHIFT_END_CONTENT = 2004

    // SharedPreferences
    const val PREF_SHIFT_END_DATA = "pref_shift_end_data"
    const val PREF_KEY_SHIFT_ID = "pref_key_shift_id"
    const val PREF_KEY_SHIFT_DAY = "pref_key_shift_day"
    const val PREF_KEY_SHIFT_NAME = "pref_key_shift_name"
    const val PREF_KEY_SHIFT_END_TIME = "pref_key_shift_end_time"
    const val PREF_KEY_ORIGINAL_SHIFT_END_TIME = "pref_key_original_shift_end_time"
    const val PREF_KEY_CHECK_IN_ID = "pref_key_check_in_id"
    const val PREF_KEY_CLOCK_IN_TIME = "pref_key_clock_in_time"
    const val PREF_KEY_LOCATION_NAME = "pref_key_location_name"
    const val PREF_KEY_SNOOZE_COUNT = "pref_key_snooze_count"
    const val PREF_KEY_ALARM_PENDING = "pref_key_alarm_pending"
    const val PREF_KEY_IS_CLOCKED_OUT = "pref_key_is_clocked_out"
    const val PREF_KEY_ALARM_LEAD_TIME_MINUTES = "pref_key_alarm_lead_time_minutes"
    const val PREF_KEY_SNOOZE_DURATION_MS = "pref_key_snooze_duration_ms"
    const val PREF_KEY_GRACE_PERIOD_MINUTES = "pref_key_grace_period_minutes"

    // Intent extra keys
    const val EXTRA_SHIFT_ID = "extra_shift_id"
    const val EXTRA_SHIFT_DAY = "extra_shift_day"
    const val EXTRA_SHIFT_NAME = "extra_shift_name"
    const val EXTRA_SHIFT_END_TIME = "extra_shift_end_time"
    const val EXTRA_IS_EXACT_END_TIME = "extra_is_exact_end_time"
    const val EXTRA_CHECK_IN_ID = "extra_check_in_id"
    const val EXTRA_CLOCK_IN_TIME = "extra_clock_in_time"
    const val EXTRA_LOCATION_NAME = "extra_location_name"
    const val EXTRA_SNOOZE_COUNT = "extra_snooze_count"
    const val EXTRA_ORGANIZATION = "extra_organization"
    const val EXTRA_USER_ID = "extra_user_id"
    const val EXTRA_TRIGGER_CLOCK_OUT = "extra_trigger_clock_out"
    const val EXTRA_SUPPRESS_SOUND = "extra_suppress_sound"

    // Actions
    const val ACTION_NOTIFICATION_CLOCK_OUT = "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_CLOCK_OUT"
    const val ACTION_NOTIFICATION_SNOOZE = "com.renrirel.knownuggetssdk.ACTION_SHIFT_END_SNOOZE"

    // Timing constants
    const val SNOOZE_DURATION_MS = 5 * 60 * 1000L // 5 minutes
    const val ALARM_LEAD_TIME_MS = 5 * 60 * 1000L // 5 minutes
    const val DEFAULT_ALARM_LEAD_TIME_MINUTES = 5L
    const val DEFAULT_EXTENSION_DURATION_MINUTES = 5L

    /**
     * This is an Int in minutes. ShiftEndExtensionHelper turns a grace period into milliseconds
     * with gracePeriodMinutes * 60 * 1000L, so 5 becomes 300,000 ms.
     */
    const val GRACE_PERIOD_MINUTES = 5
    /**
     * 12 * 60 * 60 * 1000L = 43,200,000 ms.
     */
    const val OFFLINE_SYNC_WINDOW_MS = 12 * 60 * 60 * 1000L // 12 hours

    // WorkManager
    const val WORK_NAME_AUTO_CLOCKOUT = "auto_clock_out"
    const val WORK_NAME_LEAD_TIME_FALLBACK = "shift_end_lead_time_fallback"
    /**
     * These keys hold auto clock-out details in SharedPreferences, next to the WorkManager work
     * names above.
     */
    const val PREF_KEY_AUTO_CLOCKOUT_PENDING_DELIVERY = "pref_key_auto_clockout_pending_delivery"
    const val PREF_KEY_AUTO_CLOCKOUT_SHIFT_ID = "pref_key_auto_clockout_shift_id"
    const val PREF_KEY_AUTO_CLOCKOUT_SHIFT_DAY = "pref_key_auto_clockout_shift_day"
    const val PREF_KEY_AUTO_CLOCKOUT_TIME = "pref_key_auto_clockout_time"
}
