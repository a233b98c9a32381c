package com.renrirel.knownuggetssdk.sdkhelper

import java.util.Calendar

/**
 * Stateless helpers for working with maps of time entries, keyed by entry id, where each
 * value is itself a map holding fields such as `startTime`, `endTime` and `leaveType`.
 */
object TimeEntryFilter {

    /**
     * Coerces a numeric field (Long, Double or any other Number) into a plain [Long].
     * Returns 0 for anything non-numeric or missing.
     */
    fun toLong(o: Any?): Long = when (o) {
        is Long -> o
        is Double -> o.toLong()
        is Number -> o.toLong()
        else -> 0L
    }

    /**
     * Returns the entry (key + map) that represents the user's current/active shift
     * at the current time, or null if there isn't one.
     */
    fun findActiveEntry(timeEntries: HashMap<String, Any>?): Pair<String, HashMap<*, *>>? =
        findActiveEntry(timeEntries, Calendar.getInstance())

    /**
     * Returns the entry (key + map) that represents the user's current/active shift
     * at [now], or null if there isn't one.
     *
     * Leave entries (non-empty `leaveType`) and entries that are not maps are skipped.
     * An entry whose `endTime` is set and not before [now] is returned immediately.
     * Otherwise the first open-ended entry (no `endTime`) encountered is returned.
     */
    fun findActiveEntry(
        timeEntries: HashMap<String, Any>?,
        now: Calendar
    ): Pair<String, HashMap<*, *>>? {
        if (timeEntries.isNullOrEmpty()) return null

        var ongoingEntry: Pair<String, HashMap<*, *>>? = null

        for ((key, value) in timeEntries) {
            val entry = value as? HashMap<*, *> ?: continue

            // Check if this is a leave entry — leave entries should not be auto-opened as active shifts
            val leaveType = (entry["leaveType"] as? String).orEmpty()
            if (leaveType.isNotEmpty()) continue

            // A missing or non-numeric endTime becomes 0 and is treated as open-ended.
            val endTime = toLong(entry["endTime"])

            // An entry whose endTime is before now matches neither branch and is skipped. endTime
            // equal to now still counts as active.
            when {
                // Open-ended entry: remember the first one as a fallback.
                endTime <= 0L -> {
                    // With several open-ended entries, which one is kept depends on HashMap
                    // iteration order.
                    if (ongoingEntry == null) ongoingEntry = Pair(key, entry)
                }
                // Entry that has not ended yet wins immediately.
                now.timeInMillis <= endTime -> return Pair(key, entry)
            }
        }

        return ongoingEntry
    }

    /**
     * Filters all time entries to return only entries where startTime or endTime falls
     * on today's date. Returns null if no entries match or input is null/empty. An entry
     * with both `startTime == 0` and `endTime == 0` is skipped.
     */
    fun filterToday(timeEntries: HashMap<String, Any>?): HashMap<String, Any?>? =
        filterToday(timeEntries, Calendar.getInstance())

    /** Variant of [filterToday] where "now" is passed in. */
    fun filterToday(
        timeEntries: HashMap<String, Any>?,
        now: Calendar
    ): HashMap<String, Any?>? {
        if (timeEntries.isNullOrEmpty()) return null

        val todayDay = now.get(Calendar.DAY_OF_YEAR)
        val todayYear = now.get(Calendar.YEAR)

        val filtered = HashMap<String, Any?>()
        for ((key, value) in timeEntries) {
            val entry = value as? HashMap<*, *> ?: continue
            val startTime = toLong(entry["startTime"])
            val endTime = toLong(entry["endTime"])
            // If only one time is set, the zero one maps to the 1970 epoch, which never matches
            // today, so the other time decides.
            if (startTime == 0L && endTime == 0L) continue

            val startCal = Calendar.getInstance().apply { timeInMillis = startTime }
            val endCal = Calendar.getInstance().apply { timeInMillis = endTime }
            // Year and day-of-year must both match, so the same day number in another year is
            // excluded.
            val startIsToday = startCal.get(Calendar.YEAR) == todayYear && startCal.get(Calendar.DAY_OF_YEAR) == todayDay
            val endIsToday = endCal.get(Calendar.YEAR) == todayYear && endCal.get(Calendar.DAY_OF_YEAR) == todayDay
            if (startIsToday || endIsToday) {
                filtered[key] = value
            }
        }
        // No match returns null, just like null or empty input, never an empty map.
        return if (filtered.isEmpty()) null else filtered
    }
}
