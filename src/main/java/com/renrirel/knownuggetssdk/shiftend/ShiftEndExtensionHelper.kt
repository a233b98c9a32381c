/*
 * Writes shift-extension records and automatic clock-outs to Firebase Realtime Database. Each
 * shift has one extension node at shiftExtensions/{shiftId}, under the reference from
 * Helper.getDbRef. writeInitialExtension and sendExtensionSignal overwrite that whole node with a
 * processAt time equal to the end time plus the grace period, and removeExtension deletes it.
 * writeAutoClockOut writes a checkOut event under the Helper.clientOrgRef tree. Only after that
 * write succeeds does it remove the extension, delete the attendance cache entry and update the
 * shift's day node if that node exists. Each write reports its outcome only through Firebase task
 * listeners, which log it, so callers never learn of a server-side failure.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Calendar
import java.util.Date

object ShiftEndExtensionHelper {

    private const val TAG = "ShiftEndExtensionHelper"
    private const val SHIFT_EXTENSIONS_PATH = "shiftExtensions"

    /**
     * Every public caller returns early when shiftId is empty, so this path is built only from a
     * non-empty id.
     */
    private fun extensionRef(context: Context, shiftId: String): DatabaseReference {
        return Helper.getDbRef(context)
            .child(SHIFT_EXTENSIONS_PATH)
            .child(shiftId)
    }

    fun writeInitialExtension(
        context: Context,
        shiftEndTime: Long,
        gracePeriodMinutes: Int,
        shiftId: String,
        shiftDay: String,
        userId: String,
        organization: String,
        attInRefKey: String
    ) {
        if (shiftId.isEmpty()) return
        // The trailing 1000L makes the product a Long. Example: shiftEndTime 1,000,000 with a
        // grace period of 5 gives 1,000,000 + 300,000 = 1,300,000.
        val processAt = shiftEndTime + (gracePeriodMinutes * 60 * 1000L)
        try {
            val data = hashMapOf(
                "organization" to organization,
                "userId" to userId,
                "shiftId" to shiftId,
                "shiftDay" to shiftDay,
                "newEndTime" to shiftEndTime,
                "processAt" to processAt,
                "snoozeCount" to 0,
                "failureCount" to 0
            )
            // When attInRefKey is empty, the field is left out of the node rather than stored as
            // an empty string.
            if (attInRefKey.isNotEmpty()) {
                data["attInRefKey"] = attInRefKey
            }
            // setValue replaces the whole node, so any field a previous write set, including a
            // raised failureCount, is discarded.
            extensionRef(context, shiftId).setValue(data)
                .addOnSuccessListener {
                    Log.d(TAG, "Initial extension written: shiftId=$shiftId, processAt=$processAt")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to write initial extension", e)
                }
        } catch (e: Exception) {
            // This catch sees only exceptions thrown while the write is being issued; a rejected
            // write arrives later through the failure listener above.
            Log.e(TAG, "Error writing initial extension", e)
        }
    }

    /**
     * Writes the same node as writeInitialExtension, but with the caller's snoozeCount and new end
     * time. Because failureCount is reset to 0 on every signal, each snooze starts that count
     * over.
     */
    fun sendExtensionSignal(
        context: Context,
        newEndTime: Long,
        gracePeriodMinutes: Int,
        snoozeCount: Int,
        shiftId: String,
        shiftDay: String,
        userId: String,
        organization: String,
        attInRefKey: String
    ) {
        if (shiftId.isEmpty()) return
        val processAt = newEndTime + (gracePeriodMinutes * 60 * 1000L)
        try {
            val data = hashMapOf(
                "organization" to organization,
                "userId" to userId,
                "shiftId" to shiftId,
                "shiftDay" to shiftDay,
                "newEndTime" to newEndTime,
                "processAt" to processAt,
                "snoozeCount" to snoozeCount,
                "failureCount" to 0
            )
            if (attInRefKey.isNotEmpty()) {
                data["attInRefKey"] = attInRefKey
            }
            extensionRef(context, shiftId).setValue(data)
                .addOnSuccessListener {
                    Log.d(TAG, "Extension signal sent: newEndTime=$newEndTime, snoozeCount=$snoozeCount")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to send extension signal", e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error sending extension signal", e)
        }
    }

    fun removeExtension(context: Context, shiftId: String) {
        if (shiftId.isEmpty()) return
        try {
            // Deletes the whole shiftExtensions/{shiftId} node; this is also called from
            // writeAutoClockOut's success listener.
            extensionRef(context, shiftId).removeValue()
                .addOnSuccessListener {
                    Log.d(TAG, "Extension removed: shiftId=$shiftId")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to remove extension", e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error removing extension", e)
        }
    }

    /**
     * Writes the auto clock-out directly to Firebase.
     *
     * Writes the `||out` attendance record in clientOrg; on success it removes the extension,
     * deletes the attendance cache entry and updates the `shifts/days` node in clientOrg.
     */
    fun writeAutoClockOut(
        context: Context,
        shiftEndTime: Long,
        shiftId: String,
        shiftDay: String,
        checkInId: String,
        userId: String,
        organization: String,
        snoozeCount: Int = 0,
        originalEndTime: Long = shiftEndTime
    ): Boolean {
        try {
            // The method returns false only here or from the catch below. A true result means the
            // write was issued, not that the server accepted it.
            if (checkInId.isEmpty()) return false

            // Example: checkInId "abc" gives key "abc||out". Calling this again for the same
            // check-in overwrites that record instead of adding a second one.
            val key = "$checkInId||out"
            val outArray = Helper.clientOrgRef(context)
                .child(organization)
                .child("attendanceEvents")
                .child(userId)
                .child(key)

            // originalEndTime defaults to shiftEndTime, so without a snooze both end-time fields
            // hold the same value.
            val smartClockOutData = hashMapOf<String, Any>(
                "smartClockOut" to true,
                "source" to "smartClockOut",
                "snoozeCount" to snoozeCount,
                "extendedEndTime" to shiftEndTime,
                "originalEndTime" to originalEndTime
            )

            // createdAt records the scheduled end time, not the moment of writing. deviceTime is
            // the phone's clock, and st is a server-filled timestamp placeholder. actionDate is
            // TimeUtils.startOfDay applied to the current time.
            val data = hashMapOf<String, Any>(
                "event" to "checkOut",
                "createdAt" to shiftEndTime,
                "deviceTime" to Date().time,
                "st" to ServerValue.TIMESTAMP,
                "shiftId" to shiftId,
                "shiftDay" to shiftDay,
                "autoClockOut" to true,
                "clockOutSource" to "DEVICE_AUTO",
                "actionDate" to TimeUtils.startOfDay(Calendar.getInstance().timeInMillis)
            )

            if (checkInId.isNotEmpty()) {
                data["clockInReferenceKey"] = checkInId
            }
            // The top-level snoozeCount is written only when it is above zero, while
            // smartClockOutDetails always carries it.
            if (snoozeCount > 0) {
                data["snoozeCount"] = snoozeCount
            }
            data["smartClockOutDetails"] = smartClockOutData

            outArray.setValue(data)
                .addOnSuccessListener {
                    Log.d(TAG, "Auto clock-out written: key=$key, recordedTime=$shiftEndTime")
                    // These three follow-up steps run only after the checkOut record is stored; if
                    // that write fails, the extension and the cache entry are left in place.
                    removeExtension(context, shiftId)
                    // Delete the attendance cache entry
                    deleteAttendanceCache(context, checkInId, userId, organization)
                    // Update the shift node with the clock-out
                    updateShiftClockOut(context, shiftDay, shiftId, shiftEndTime, key, userId, organization)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to write auto clock-out", e)
                }
            // This returns right after the asynchronous write is issued, before either listener
            // has run.
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Error writing auto clock-out", e)
            return false
        }
    }

    /**
     * Writes the clock-out to shifts/days/{shiftDay}/{shiftId} in clientOrg if that node exists.
     * Only updates isCheckedIn, clockout, and attOutRefKey.
     */
    private fun updateShiftClockOut(
        context: Context,
        shiftDay: String,
        shiftId: String,
        clockOutTime: Long,
        checkOutKey: String,
        userId: String,
        organization: String
    ) {
        try {
            val shiftRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("shifts")
                .child("days")
                .child(shiftDay)
                .child(shiftId)

            // A single read checks that the shift node exists first, because updateChildren on a
            // missing path would create a partial shift node.
            shiftRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value == null) {
                        Log.w(TAG, "Shift node not found, skipping shift update")
                        return
                    }
                    val updates = hashMapOf<String, Any>(
                        "isCheckedIn" to false,
                        "clockout" to clockOutTime,
                        "attOutRefKey" to checkOutKey
                    )
                    // updateChildren changes only these three children and leaves the node's other
                    // fields as they are.
                    shiftRef.updateChildren(updates)
                        .addOnSuccessListener {
                            Log.d(TAG, "Shift detail updated with clock-out")
                        }
                }

                override fun onCancelled(error: DatabaseError) {
                    // A cancelled read is only logged, so the shift node keeps isCheckedIn
                    // unchanged.
                    Log.e(TAG, "Error checking shift node: ${error.message}")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Error updating shift detail", e)
        }
    }

    private fun deleteAttendanceCache(context: Context, checkInId: String, userId: String, organization: String) {
        if (checkInId.isEmpty()) return
        try {
            // Removes attendanceCacheData/{userId}/{checkInId}. Only success is logged here; a
            // failed removal has no listener.
            Helper.clientOrgRef(context)
                .child(organization)
                .child("attendanceCacheData")
                .child(userId)
                .child(checkInId)
                .removeValue()
                .addOnSuccessListener {
                    Log.d(TAG, "Attendance cache deleted for checkInId=$checkInId")
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting attendance cache", e)
        }
    }
}
