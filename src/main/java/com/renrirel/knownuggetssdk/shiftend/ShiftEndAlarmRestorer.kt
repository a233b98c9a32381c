/*
 * Re-arms the shift-end alarm after the process comes back to the foreground. install registers a
 * process-lifecycle observer on the main thread, and each onStart calls attemptRestore.
 * attemptRestore first checks the user, organization and stored alarm time synchronously, then
 * chains three single-value Firebase reads (org preferences, latest attendance event, shift)
 * through nested callbacks, and ends in ShiftEndAlarmScheduler. The attemptInFlight flag is shared
 * across that whole chain: every exit path must clear it, or every later restore is skipped.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.modelClasses.Preferences
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Restores the shift-end alarm when the app comes to the foreground.
 *
 * On each process start, the latest check-in and its shift are read and
 * the alarm is re-scheduled if the shift has not ended yet. Nothing is
 * done if the stored shift-end time is already in the future.
 */
object ShiftEndAlarmRestorer {

    private const val TAG = "ShiftEndAlarmRestorer"

    /**
     * This flag is set only inside the block posted to the main thread. Two install calls that
     * both pass the first check therefore still add just one observer.
     */
    @Volatile private var installed = false
    /**
     * This flag is cleared on each early return, in the outer catch, and in the finally of the
     * last callback. It spans the asynchronous reads, so a second onStart that arrives before they
     * finish is dropped.
     */
    @Volatile private var attemptInFlight = false

    /**
     * Registers the process-wide lifecycle observer. Subsequent calls are
     * no-ops.
     */
    fun install(context: Context) {
        if (installed) return
        // The observer lives for the whole process, so only the application context is captured,
        // never an activity.
        val appCtx = context.applicationContext
        Handler(Looper.getMainLooper()).post {
            // Several posts can be queued before the first one runs, so the flag is checked again
            // here.
            if (installed) return@post
            installed = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Lifecycle observers are brought up to the current state when they are added.
                    // Installing while the app is already started therefore triggers an attempt
                    // right away.
                    attemptRestore(appCtx)
                }
            })
            Log.d(TAG, "Lifecycle observer installed")
        }
    }

    /**
     * Reads the user's last check-in, resolves the shift, and schedules a
     * fresh alarm if the shift is still running and smart clock-out is
     * enabled. Short-circuits while an attempt is running or an alarm is
     * already pending.
     */
    fun attemptRestore(context: Context) {
        if (attemptInFlight) return
        attemptInFlight = true

        try {
            val userUid = Helper.getUserUid(context)
            if (userUid.isNullOrEmpty()) {
                Log.d(TAG, "No authenticated user — skipping")
                attemptInFlight = false
                return
            }
            val organization = DataUtils.getOrganization(context)
            if (organization.isNullOrEmpty()) {
                attemptInFlight = false
                return
            }

            // Check if an alarm is already scheduled in the future. If so,
            // no-op.
            val prefs = context.getSharedPreferences(
                "pref_shift_end_data", Context.MODE_PRIVATE
            )
            val existingTime = prefs.getLong("pref_key_shift_end_time", 0L)
            // A stored value of 0 or any past time falls through to a restore. Only a time later
            // than now counts as a pending alarm.
            if (existingTime > System.currentTimeMillis()) {
                Log.d(TAG, "Alarm already scheduled at $existingTime — skipping")
                attemptInFlight = false
                return
            }

            // Check if smart clock-out is enabled for this org.
            loadOrgPreferences(context, organization) { preference ->
                if (preference == null || preference.smartClockOutEnabled != true) {
                    // A null preference covers a failed read, a cancelled read or an unparsable
                    // node. smartClockOutEnabled must be exactly true, so null also counts as
                    // disabled.
                    Log.d(TAG, "Smart clock-out disabled — skipping")
                    attemptInFlight = false
                    return@loadOrgPreferences
                }

                // Find the user's active check-in.
                loadLastAttendanceEvent(context, organization) { lastEvent ->
                    if (lastEvent == null ||
                        !"checkIn".equals(lastEvent.event ?: "", ignoreCase = true)) {
                        Log.d(TAG, "No active check-in — skipping")
                        attemptInFlight = false
                        return@loadLastAttendanceEvent
                    }
                    // Reaching this point means the newest event is a check-in, compared without
                    // regard to case. Its database key, set by loadLastAttendanceEvent, becomes
                    // the check-in id.
                    val shiftId = lastEvent.shiftId
                    val shiftDay = lastEvent.shiftDay
                    val checkInKey = lastEvent.key
                    if (shiftId.isNullOrEmpty() || shiftDay.isNullOrEmpty() ||
                        checkInKey.isNullOrEmpty()) {
                        Log.d(TAG, "Last check-in missing shift identifiers — skipping")
                        attemptInFlight = false
                        return@loadLastAttendanceEvent
                    }

                    // Resolve the shift item and reschedule if end > now.
                    loadShift(context, organization, shiftDay, shiftId) { shift ->
                        try {
                            // An end time equal to now counts as ended. Returning from the lambda
                            // still runs the finally, so the flag is cleared on this path and when
                            // scheduleAlarm throws.
                            if (shift == null || shift.endTime <= System.currentTimeMillis()) {
                                Log.d(TAG, "Shift missing or already ended — skipping")
                                return@loadShift
                            }
                            scheduleAlarm(
                                context, organization, preference, shift,
                                checkInKey, lastEvent.createdAt
                            )
                        } finally {
                            attemptInFlight = false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This catch covers only what is thrown before the first read is issued. The callbacks
            // run later, outside this try.
            Log.e(TAG, "attemptRestore failed", e)
            attemptInFlight = false
        }
    }

    private fun loadOrgPreferences(
        context: Context,
        organization: String,
        callback: (Preferences?) -> Unit
    ) {
        Helper.clientOrgRef(context)
            .child(organization).child("details").child("preferences")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val pref = try {
                        // Any Throwable from mapping is turned into null, which the caller treats
                        // as smart clock-out disabled.
                        snapshot.getValue(Preferences::class.java)
                    } catch (_: Throwable) { null }
                    callback(pref)
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.w(TAG, "preferences read cancelled: ${error.message}")
                    // A cancelled read still invokes the callback, so the chain reaches a branch
                    // that clears attemptInFlight.
                    callback(null)
                }
            })
    }

    private fun loadLastAttendanceEvent(
        context: Context,
        organization: String,
        callback: (AttendanceEvent?) -> Unit
    ) {
        // The user id is read again here, and a null id ends the chain through the null-event
        // path.
        val userUid = Helper.getUserUid(context) ?: run {
            callback(null); return
        }
        // Ordering by createdAt and keeping the last one yields the single event with the greatest
        // createdAt.
        val query = Helper.clientOrgRef(context)
            .child(organization).child("attendanceEvents").child(userUid)
            .orderByChild("createdAt").limitToLast(1)
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) { callback(null); return }
                // A query snapshot is the parent of its matches, so the one event is its first
                // child.
                val first = snapshot.children.firstOrNull() ?: run { callback(null); return }
                val event = try {
                    first.getValue(AttendanceEvent::class.java)
                } catch (_: Throwable) { null }
                // Inject key so we can use it as the alarm extra
                event?.key = first.key
                callback(event)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "last attendance event read cancelled: ${error.message}")
                callback(null)
            }
        })
    }

    private fun loadShift(
        context: Context,
        organization: String,
        shiftDay: String,
        shiftId: String,
        callback: (ShiftListItem?) -> Unit
    ) {
        // The shift lives at organization/shifts/days/<shiftDay>/<shiftId>. A missing node maps to
        // null and is treated as no shift.
        val query = Helper.clientOrgRef(context)
            .child(organization).child("shifts").child("days")
            .child(shiftDay).child(shiftId)
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val shift = try {
                    snapshot.getValue(ShiftListItem::class.java)
                } catch (_: Throwable) { null }
                callback(shift)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "shift read cancelled: ${error.message}")
                callback(null)
            }
        })
    }

    private fun scheduleAlarm(
        context: Context,
        organization: String,
        prefs: Preferences,
        shift: ShiftListItem,
        checkInId: String,
        clockInTime: Long
    ) {
        // With no user id the restore ends without scheduling and without any log.
        val userUid = Helper.getUserUid(context) ?: return
        // When a setting is null it falls back to 5 minutes. For lead time, 0 or -3 also become 5,
        // while 10 stays 10.
        val gracePeriodMinutes = prefs.smartClockOutGracePeriodMins?.toInt() ?: 5
        val extensionMinutes = prefs.smartClockOutExtensionDurationMins ?: 5L
        // Use the org's configured lead time if positive, else 5 minutes.
        val leadTimeMinutes = prefs.smartClockOutAlarmLeadTimeMins
            ?.takeIf { it > 0 }
            ?: 5L

        // Missing shift fields are passed on as empty strings, not null.
        val shiftId = shift.key ?: ""
        val shiftDay = shift.shiftDay ?: ""
        val shiftName = app.shiftlist.ShiftItemViewHolder
            .getShiftSlotName(shift) ?: ""
        val locationName = shift.location ?: ""

        Log.d(TAG, "Restoring alarm: shiftId=$shiftId endTime=${shift.endTime} leadMin=$leadTimeMinutes")

        // The restored alarm starts a fresh cycle with a snooze count of 0. A non-positive
        // clock-in time is replaced by the current time.
        ShiftEndAlarmScheduler.scheduleShiftEndAlarm(
            context = context,
            shiftEndTimeMillis = shift.endTime,
            snoozeCount = 0,
            shiftId = shiftId,
            shiftDay = shiftDay,
            checkInId = checkInId,
            userId = userUid,
            organization = organization,
            gracePeriodMinutes = gracePeriodMinutes,
            snoozeDurationMinutes = extensionMinutes,
            shiftName = shiftName,
            locationName = locationName,
            clockInTime = if (clockInTime > 0L) clockInTime else System.currentTimeMillis(),
            alarmLeadTimeMinutes = leadTimeMinutes
        )
    }
}
