/*
 * Lets a host app drive shift attendance: it reads the user's latest cached attendance event from
 * Firebase, decides whether the next action is a clock-in or a clock-out, and either opens
 * ShiftDetailActivity for the chosen shift or writes a checkOut event directly. clockInOut is the
 * entry point. It goes through fetchAttendanceCache, then handleClockIn (three-day shift fetch,
 * filter, pick) or handleClockOut (single-shift fetch with a direct clock-out fallback). All of
 * these share the isClockInOutInProgress guard, and every finishing path clears it.
 * ShiftCameraHandler bridges ShiftAttendanceView to camera and liveness activities and turns their
 * results into image events. The other members launch screens, relay overtime and auto clock-out
 * callbacks, or re-show a pending shift-end alarm from the "pref_shift_end_data" preferences.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.attendance.CustomCameraActivity
import com.renrirel.knownuggetssdk.activities.attendance.LivenessDetectionActivity
import com.renrirel.knownuggetssdk.activities.shiftDetail.AllShiftDetailActivity
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmActivity
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler
import com.renrirel.knownuggetssdk.shiftend.ShiftEndNotifier
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView
import com.renrirel.knownuggetssdk.views.notification.NotificationViewV2
import com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.listview.AllShiftDbHelper
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.HomeShiftView
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.model.HomeShiftViewHelper

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Instance state is per helper object, so the guard flag, the last known event and shift, and the
 * registered callbacks are not shared between instances; only the companion's members are shared.
 */
class ShiftSDKHelper {

    companion object {
        private const val TAG = "ShiftSDKHelper"
        /**
         * Bound to the main looper, so every retry of syncRoster runs on the UI thread whatever
         * thread made the first call.
         */
        private val syncHandler = Handler(Looper.getMainLooper())

        /**
         * Request code for the ShiftDetailActivity launched by launchShiftDetailForClock; the host
         * activity receives it in its own result handling.
         */
        private const val SHIFT_CLOCK_REQUEST = 203

        /**
         * Retries once per second, without limit, until DataUtils.getUser returns a user with a
         * non-null key, then hands off to AllShiftDbHelper.syncRoster. Any exception on the way
         * also schedules another attempt one second later.
         */
        fun syncRoster(context: Context) {
            try {
                if (DataUtils.getUser(context)?.key == null) {
                    syncHandler.postDelayed({ syncRoster(context) }, 1000)
                    return
                }
                AllShiftDbHelper.syncRoster(context)
            } catch (e: Exception) {
                e.printStackTrace()
                // Each retry captures the same context, so a Context passed here stays referenced
                // for as long as retries keep being posted.
                syncHandler.postDelayed({ syncRoster(context) }, 1000)
            }
        }
    }

    /**
     * Holds the most recent cache event seen by listenToAttendanceState, so a later update with no
     * event can still report the previous one.
     */
    private var lastKnownEvent: AttendanceEvent? = null
    /**
     * Only replaced when a new shift item is actually built, so a failed or empty shift lookup
     * keeps the previous value.
     */
    private var lastKnownShift: ShiftListItem? = null
    /**
     * Set at the start of clockInOut and cleared on every finishing path, so a second tap while
     * Firebase work is pending is ignored.
     */
    private var isClockInOutInProgress = false
    private var overtimeRequestCallback: OvertimeRequestCallback? = null
    private var autoClockOutCallback: AutoClockOutCallback? = null

    /**
     * Callback interface for consumers to receive attendance state changes
     */
    interface ShiftClockCallback {
        /**
         * isClockedIn is true only when the event string equals "checkIn", ignoring case; in every
         * other case it is false.
         */
        fun onAttendanceStateChanged(isClockedIn: Boolean, attendanceEvent: AttendanceEvent?, shiftListItem: ShiftListItem?)
        fun onNoShiftFound(message: String)
        fun onError(error: String)
    }

    /**
     * Invoked only through notifyOvertimeRequestSubmitted, and only if a callback has been set.
     */
    interface OvertimeRequestCallback {
        fun onOvertimeRequestSubmitted(data: OvertimeRequestData)
    }

    /**
     * Delivered on the main thread by notifyAutoClockOut, either live or from the pending record
     * that checkPendingAutoClockOut reads.
     */
    interface AutoClockOutCallback {
        fun onAutoClockOut(shiftId: String, shiftDay: String, clockOutTime: Long)
    }

    /**
     * Every field has a default (zero times, empty manager name, null responses), so callers may
     * build it with only the fields they know.
     */
    data class OvertimeRequestData(
        val otStartTime: Long = 0L,
        val otEndTime: Long = 0L,
        val otDate: Long = 0L,
        val otMins: Long = 0L,
        val shiftDate: Long = 0L,
        val managerName: String = "",
        val responses: HashMap<String, Any>? = null
    )

    /**
     * Implements ShiftAttendanceView's action and permission callbacks for one Activity. A
     * check-in, check-out or liveness click stores the ShiftCameraCallback and starts a capture
     * activity for a result. The host Activity must forward its onActivityResult data to
     * handleActivityResult, which collects the image bytes and calls onShiftClockIn or
     * onShiftClockOut on that stored callback. The liveness result with code 2 re-enters the
     * camera path, so one liveness attempt can turn into a second camera launch that uses the same
     * stored callback.
     */
    class ShiftCameraHandler(private val activity: Activity) : ShiftAttendanceView.AttendanceViewListener, ShiftAttendanceView.AttendanceViewPermCallbacks {

        companion object {
            /**
             * The liveness codes share their dispatch branches with the camera codes in
             * handleActivityResult; only their handling of the skip result differs.
             */
            const val CAMERA_CHECK_IN = 1001
            const val CAMERA_CHECK_OUT = 1002
            const val LIVENESS_CHECK_IN = 1003
            const val LIVENESS_CHECK_OUT = 1004
        }

        /**
         * Overwritten by each click, so only the most recently started capture receives the
         * result.
         */
        private var shiftCameraCallback: ShiftCameraCallback? = null

        /**
         * Left empty: history viewing is not handled by this bridge.
         */
        override fun onViewHistoryClicked(user: User, hideAttendanceAddress: Boolean, isMultiCheckin: Boolean, specialField: String?) {
        }

        override fun onCheckInClicked(context: Context, isShiftAttendance: Boolean, shiftCameraCallback: ShiftCameraCallback) {
            this.shiftCameraCallback = shiftCameraCallback
            // The "isNativeCamera" flag in "KNOW_CAM_PREF" chooses the system camera intent; when
            // it is absent it defaults to false, which selects CustomCameraActivity.
            val isNativeCam = SharePrefUtils.getBoolean(activity, "KNOW_CAM_PREF", "isNativeCamera", false)
            if (isNativeCam) {
                // The system capture intent gets no output URI, so its image arrives only as the
                // small bitmap in the result extras that handleActivityResult falls back to.
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                activity.startActivityForResult(intent, CAMERA_CHECK_IN)
            } else {
                val intent = Intent(activity, CustomCameraActivity::class.java)
                intent.putExtra("is_check_in", true)
                activity.startActivityForResult(intent, CAMERA_CHECK_IN)
            }
        }

        override fun onCheckOutClicked(context: Context, isShiftAttendance: Boolean, shiftCameraCallback: ShiftCameraCallback) {
            this.shiftCameraCallback = shiftCameraCallback
            val isNativeCam = SharePrefUtils.getBoolean(activity, "KNOW_CAM_PREF", "isNativeCamera", false)
            if (isNativeCam) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                activity.startActivityForResult(intent, CAMERA_CHECK_OUT)
            } else {
                val intent = Intent(activity, CustomCameraActivity::class.java)
                intent.putExtra("is_check_in", false)
                activity.startActivityForResult(intent, CAMERA_CHECK_OUT)
            }
        }

        /**
         * Liveness always uses LivenessDetectionActivity, which receives the direction, whether a
         * failure is allowed, and the timeout configured on ShiftAttendanceView; the request code
         * carries the direction back to handleActivityResult.
         */
        @Suppress("DEPRECATION")
        override fun onLivenessCheckClicked(context: Context, isCheckIn: Boolean, allowLivenessFailure: Boolean, shiftCameraCallback: ShiftCameraCallback) {
            this.shiftCameraCallback = shiftCameraCallback
            val intent = Intent(activity, LivenessDetectionActivity::class.java)
            intent.putExtra("is_check_in", isCheckIn)
            intent.putExtra("allow_liveness_failure", allowLivenessFailure)
            intent.putExtra("liveness_timeout_seconds", ShiftAttendanceView.configuredLivenessTimeout)
            val requestCode = if (isCheckIn) LIVENESS_CHECK_IN else LIVENESS_CHECK_OUT
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Works through three stages: a skip result falls back to the camera, any other result
         * that is not RESULT_OK stops, and an OK result gathers bytes and dispatches them by
         * request code. Request codes other than the four above dispatch nothing.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            Log.d("LivenessSelfie", "handleActivityResult — requestCode=$requestCode, resultCode=$resultCode, data=${data != null}")

            // Code 2 makes the liveness screen fall back to the camera. livenessOverride is set
            // before re-launching, so ShiftAttendanceView can tell that this capture replaces the
            // liveness check.
            if (resultCode == 2) {
                Log.d("LivenessSelfie", "RESULT_SKIP_LIVENESS — falling back to camera")
                ShiftAttendanceView.livenessOverride = true
                when (requestCode) {
                    // The `!!` relies on the callback stored by the liveness click that produced
                    // this result. A skip result arriving for a camera request code just returns,
                    // because neither branch matches.
                    LIVENESS_CHECK_IN -> onCheckInClicked(activity, true, shiftCameraCallback!!)
                    LIVENESS_CHECK_OUT -> onCheckOutClicked(activity, true, shiftCameraCallback!!)
                }
                return
            }
            if (resultCode != Activity.RESULT_OK) {
                Log.w("LivenessSelfie", "resultCode != RESULT_OK ($resultCode) — aborting")
                return
            }

            // Image bytes are read from ShiftDetailActivity's static field
            var imageBytes = ShiftDetailActivity.attendanceImageBytes

            // The static field is read first because CustomCameraActivity and
            // LivenessDetectionActivity do not return their image through the result Intent; only
            // the system camera does.
            Log.d("LivenessSelfie", "static attendanceImageBytes = ${imageBytes?.size ?: "NULL"} bytes")

            // Fallback: native camera path returns bitmap via Intent extras
            if (imageBytes == null) {
                // With the system camera, "data" holds a thumbnail Bitmap. It is re-encoded as
                // JPEG at quality 80 so both paths hand over the same byte form.
                val bitmap = (data?.extras?.get("data") as? Bitmap)
                if (bitmap != null) {
                    val bos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
                    imageBytes = bos.toByteArray()
                    Log.d("LivenessSelfie", "fallback: extracted bitmap from intent extras = ${imageBytes!!.size} bytes")
                }
            }

            // When neither source produced bytes, an empty array is still sent, so the callback
            // always fires for an OK result; receivers must accept zero-length images.
            if (imageBytes == null) {
                Log.e("LivenessSelfie", "imageBytes still NULL — sending empty byteArray")
                imageBytes = byteArrayOf()
            }

            Log.d("LivenessSelfie", "dispatching imageBytes (${imageBytes.size} bytes) for requestCode=$requestCode, callback=${shiftCameraCallback != null}")

            when (requestCode) {
                CAMERA_CHECK_IN, LIVENESS_CHECK_IN -> {
                    shiftCameraCallback?.onShiftClockIn(StartShiftImageEvent(imageBytes))
                }
                CAMERA_CHECK_OUT, LIVENESS_CHECK_OUT -> {
                    shiftCameraCallback?.onShiftClockOut(EndShiftImageEvent(imageBytes))
                }
            }
        }

        /**
         * Returns the key stored under "apikey" in "KNOW_SDK", or an empty string when none is
         * stored.
         */
        override fun getApiKey(): String? = SharePrefUtils.getString(activity, "KNOW_SDK", "apikey", "")

        override fun requestLocPerm() {
            // Each permission request uses its own request code, so the host's
            // onRequestPermissionsResult can tell location, camera and combined requests apart.
            activity.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                112
            )
        }

        override fun requestCamPerm() {
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 113)
        }

        override fun requestLocCamPerm() {
            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 114
            )
        }

        override fun openPermSettings() {
            // Opens this app's system settings page, where permissions denied with "don't ask
            // again" can still be granted by hand.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            activity.startActivity(intent)
        }
    }

    /**
     * Registers a listener with HomeShiftViewHelper and maps each update to
     * onAttendanceStateChanged. A shift item is built from the first entry of shiftDayData, in the
     * map's iteration order; nothing here sorts the entries.
     */
    fun listenToAttendanceState(context: Context, callback: ShiftClockCallback) {
        HomeShiftViewHelper.setAttendanceCacheEventListener(context, object : HomeShiftView.HomeShiftListener {
            override fun onShiftDaySuccess(shiftDayData: HashMap<String, Any>?, attendanceCacheEvent: AttendanceEvent?) {
                if (attendanceCacheEvent != null) {
                    // Any event string other than "checkIn" (for example "checkOut") is reported
                    // as not clocked in.
                    val isCheckedIn = attendanceCacheEvent.event.equals("checkIn", ignoreCase = true)
                    var shiftItem: ShiftListItem? = null

                    if (shiftDayData != null && shiftDayData.isNotEmpty()) {
                        try {
                            // A failed cast or build is caught and logged, so the state callback
                            // still fires with whatever shift is already known.
                            val sortedData = shiftDayData.entries.toList()
                            val firstEntry = sortedData.first()
                            val shiftId = firstEntry.key
                            val shiftMap = firstEntry.value as? HashMap<String, Any>
                            if (shiftMap != null) {
                                shiftItem = buildShiftListItem(shiftId, shiftMap)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error building shift from home shift data", e)
                        }
                    }

                    lastKnownEvent = attendanceCacheEvent
                    // Example: an update whose shift map is empty leaves shiftItem null, so the
                    // shift from the previous update is reported again with the new event.
                    lastKnownShift = shiftItem ?: lastKnownShift

                    callback.onAttendanceStateChanged(isCheckedIn, attendanceCacheEvent, lastKnownShift)
                } else {
                    // With no cache event the user is reported as not clocked in, but the last
                    // event and shift are passed along rather than nulls.
                    callback.onAttendanceStateChanged(false, lastKnownEvent, lastKnownShift)
                }
            }

            override fun onShiftRemoved(shiftModel: HashMap<String, Any>?) {
            }

            // Failures arrive as a fixed message, because this listener receives no detail about
            // the failure.
            override fun onShiftDayFailed() {
                callback.onError("Failed to fetch attendance state")
            }
        })
    }

    /**
     * Reads the newest entry in attendanceCacheData for this user. A "checkIn" event leads to
     * clock-out; no event, or any other event, leads to clock-in. The flag set here is cleared by
     * whichever path finishes, including every error path.
     */
    fun clockInOut(activity: Activity, callback: ShiftClockCallback) {
        // Calls made while one is pending return silently, and the callback gets no notice.
        if (isClockInOutInProgress) return
        isClockInOutInProgress = true

        val organization = DataUtils.getOrganization(activity)
        val userId = Helper.getUserUid(activity)

        Log.d(TAG, "clockInOut: org=$organization userId=$userId")
        fetchAttendanceCache(activity, organization, userId, object : AttendanceCacheCallback {
            override fun onEventFetched(cacheEvent: AttendanceEvent?, cacheKey: String?) {
                Log.d(TAG, "clockInOut: cache result event=${cacheEvent?.event} shiftId=${cacheEvent?.shiftId} shiftDay=${cacheEvent?.shiftDay} key=$cacheKey")
                // The comparison ignores case, matching the test in listenToAttendanceState, so
                // "CheckIn" also counts as clocked in.
                if (cacheEvent != null && cacheEvent.event.equals("checkIn", ignoreCase = true)) {
                    handleClockOut(activity, organization, cacheEvent, cacheKey, callback)
                } else {
                    handleClockIn(activity, organization, userId, callback)
                }
            }

            override fun onError(error: String) {
                isClockInOutInProgress = false
                Log.e(TAG, "clockInOut: cache fetch error=$error")
                callback.onError(error)
            }
        })
    }

    /**
     * Gathers the user's shifts for yesterday, today and tomorrow, narrows them with
     * TimeEntryFilter.filterToday, and lets TimeEntryFilter.findActiveEntry pick one. That shift
     * is opened in ShiftDetailActivity, where the clock-in itself happens.
     */
    private fun handleClockIn(activity: Activity, organization: String, userId: String, callback: ShiftClockCallback) {
        fetchShiftsForThreeDays(activity, organization, userId, object : ShiftFetchCallback {
            override fun onShiftsFetched(allShifts: HashMap<String, Any>?) {
                // The guard is cleared before the screen is launched, so once ShiftDetailActivity
                // is open another clockInOut call is no longer blocked.
                isClockInOutInProgress = false
                Log.d(TAG, "handleClockIn: raw 3-day fetch returned ${allShifts?.size ?: 0} shifts, keys=${allShifts?.keys}")
                allShifts?.forEach { (key, value) ->
                    val shiftMap = value as? HashMap<String, Any>
                    Log.d(TAG, "handleClockIn: shift key=$key startTime=${shiftMap?.get("startTime")} endTime=${shiftMap?.get("endTime")} clockin=${shiftMap?.get("clockin")} clockout=${shiftMap?.get("clockout")} leaveType=${shiftMap?.get("leaveType")} userId=${shiftMap?.get("userId")}")
                }
                // Yesterday and tomorrow are fetched as well as today, and only this filter
                // decides which of them still count as today's.
                val todayShifts = filterTodayShifts(allShifts)
                Log.d(TAG, "handleClockIn: after filterTodayShifts=${todayShifts?.size ?: 0} shifts, keys=${todayShifts?.keys}")
                val bestShift = findBestShiftForClockIn(todayShifts)
                Log.d(TAG, "handleClockIn: findBestShiftForClockIn result=${bestShift?.first}")
                if (bestShift != null) {
                    val (shiftId, shiftMap) = bestShift
                    val shiftListItem = buildShiftListItem(shiftId, shiftMap)
                    launchShiftDetailForClock(activity, shiftListItem)
                } else {
                    // Reported when the fetch gave null or when the filter or picker found
                    // nothing, so an empty roster and "no suitable shift" look the same to the
                    // caller.
                    callback.onNoShiftFound("No shift assigned")
                }
            }

            override fun onError(error: String) {
                isClockInOutInProgress = false
                Log.e(TAG, "handleClockIn: fetchShiftsForThreeDays error=$error")
                callback.onError(error)
            }
        })
    }

    /**
     * Prefers to open the checked-in shift in ShiftDetailActivity. It falls back to writing a
     * checkOut event directly when the cache event names no shift or day, when the shift node is
     * missing or is not a map, or when the read fails, so a clocked-in user can always be clocked
     * out.
     */
    private fun handleClockOut(activity: Activity, organization: String, cacheEvent: AttendanceEvent, cacheKey: String?, callback: ShiftClockCallback) {
        val shiftId = cacheEvent.shiftId ?: ""
        val shiftDay = cacheEvent.shiftDay ?: ""
        // Both identifiers are required, because fetchSpecificShift builds the path
        // shifts/days/{shiftDay}/{shiftId} from them.
        if (shiftId.isEmpty() || shiftDay.isEmpty()) {
            Log.w(TAG, "handleClockOut: shiftId/shiftDay empty, direct SDK clock-out")
            performDirectClockOut(activity, organization, cacheEvent, cacheKey, callback)
            return
        }
        fetchSpecificShift(activity, organization, shiftDay, shiftId, object : ShiftFetchCallback {
            override fun onShiftsFetched(allShifts: HashMap<String, Any>?) {
                // fetchSpecificShift wraps its result as a one-entry map, so the first entry is
                // the requested shift.
                if (allShifts != null && allShifts.isNotEmpty()) {
                    val firstEntry = allShifts.entries.first()
                    val shiftMap = firstEntry.value as? HashMap<String, Any>
                    if (shiftMap != null) {
                        // Cleared only on this branch; on the fallback branches
                        // performDirectClockOut clears the flag once its write finishes.
                        isClockInOutInProgress = false
                        val shiftListItem = buildShiftListItem(firstEntry.key, shiftMap)
                        launchShiftDetailForClock(activity, shiftListItem)
                        return
                    }
                }
                Log.w(TAG, "handleClockOut: shift not found (deleted?), direct SDK clock-out")
                performDirectClockOut(activity, organization, cacheEvent, cacheKey, callback)
            }

            override fun onError(error: String) {
                Log.w(TAG, "handleClockOut: error fetching shift ($error), direct SDK clock-out")
                performDirectClockOut(activity, organization, cacheEvent, cacheKey, callback)
            }
        })
    }

    /**
     * Passes the shift under "shiftListItem" along with flags marking an SDK launch from the super
     * home that is not a kiosk. The result returns to the host activity under SHIFT_CLOCK_REQUEST.
     */
    private fun launchShiftDetailForClock(activity: Activity, shiftListItem: ShiftListItem) {
        val bundle = Bundle().apply {
            putSerializable("shiftListItem", shiftListItem)
            putString("userId", Helper.getUserUid(activity))
            putBoolean("isFromSuperHome", true)
            putBoolean("isFromSDK", true)
            putBoolean("isKiosk", false)
        }
        val intent = Intent(activity, ShiftDetailActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, SHIFT_CLOCK_REQUEST)
    }

    /**
     * Writes a checkOut event under attendanceEvents/{user.key} without opening any screen. It
     * reports success through onAttendanceStateChanged(false, …) and failure through onError.
     */
    private fun performDirectClockOut(context: Context, organization: String, cacheEvent: AttendanceEvent, cacheKey: String?, callback: ShiftClockCallback) {
        val userId = Helper.getUserUid(context)
        val user = DataUtils.getUser(context)
        // DataUtils.getUser supplies user.key for the event path, so without a user nothing is
        // written.
        if (user == null) {
            isClockInOutInProgress = false
            callback.onError("User not found")
            return
        }

        // Clock-out key derived from cacheKey
        val clockOutKey = if (!cacheKey.isNullOrEmpty()) "${cacheKey}||out" else null
        // Example: cacheKey "abc" gives the child "abc||out". A repeated clock-out for the same
        // check-in writes to that same node, while a missing key falls back to a fresh push id
        // each time.
        val ref: DatabaseReference = if (clockOutKey != null) {
            Helper.clientOrgRef(context).child(organization).child("attendanceEvents").child(user.key).child(clockOutKey)
        } else {
            Helper.clientOrgRef(context).child(organization).child("attendanceEvents").child(user.key).push()
        }
        // Used only for logging; push() has already assigned a key on the client before any write.
        val newKey = ref.key ?: ""

        val eventMap = HashMap<String, Any>()
        eventMap["event"] = "checkOut"
        // Both timestamps use the server placeholder, so they hold the server's time of the write
        // and not the device clock.
        eventMap["createdAt"] = ServerValue.TIMESTAMP
        eventMap["st"] = ServerValue.TIMESTAMP
        if (!cacheKey.isNullOrEmpty()) eventMap["clockInReferenceKey"] = cacheKey
        if (cacheEvent.shiftId.isNotEmpty()) eventMap["shiftId"] = cacheEvent.shiftId
        if (cacheEvent.shiftDay.isNotEmpty()) eventMap["shiftDay"] = cacheEvent.shiftDay

        Log.d(TAG, "performDirectClockOut: writing checkOut event key=$newKey cacheKey=$cacheKey")
        // Both listeners clear the guard flag, so either outcome leaves clockInOut callable again.
        ref.setValue(eventMap).addOnSuccessListener {
            Log.d(TAG, "performDirectClockOut: checkOut event written successfully")
            // The cached check-in is deleted only once the checkOut event is written, so the next
            // clockInOut call treats the user as clocked out.
            NormalAttendanceHelper.deleteCachedCheckIn(cacheKey, context, userId)
            isClockInOutInProgress = false
            callback.onAttendanceStateChanged(false, cacheEvent, buildShiftFromCache(cacheEvent, cacheKey, userId))
        }.addOnFailureListener { e ->
            Log.e(TAG, "performDirectClockOut: failed to write checkOut event", e)
            isClockInOutInProgress = false
            // On failure the cached check-in is kept and the error is reported.
            callback.onError("Failed to record clock-out")
        }
    }

    /**
     * Builds a minimal shift from the cache event alone, marked as checked in and as coming from
     * the last check-in, for use when the full shift record is not used.
     */
    private fun buildShiftFromCache(cacheEvent: AttendanceEvent, cacheKey: String?, userId: String): ShiftListItem {
        val shift = ShiftListItem()
        shift.key = cacheEvent.shiftId ?: ""
        shift.shiftDay = cacheEvent.shiftDay ?: ""
        shift.isCheckedIn = true
        shift.userId = userId
        shift.isFromLastCheckIn = true
        return shift
    }

    /**
     * A null item is ignored. The item travels under "shiftItem", which differs from the
     * "shiftListItem" key used by launchShiftDetailForClock.
     */
    fun launchAllShiftDetail(context: Context, allShiftItem: AllShiftItem?) {
        if (allShiftItem == null) return
        val intent = Intent(context, AllShiftDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("shiftItem", allShiftItem)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Plain detail view: a null item returns, and no result is requested, unlike the clock flow
     * that uses SHIFT_CLOCK_REQUEST.
     */
    fun launchShiftDetail(context: Context, shiftListItem: ShiftListItem?) {
        if (shiftListItem == null) return
        val intent = Intent(context, ShiftDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("shiftItem", shiftListItem)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Fills in defaults before delegating to NotificationViewV2. A missing sender name becomes an
     * empty string, while senderId is passed as is, even when null.
     */
    fun launchOvertimeRequestForm(
        context: Context,
        requestId: String,
        leaveStatus: String,
        isManager: Boolean = false,
        requestedUserId: String? = null,
        senderName: String? = null,
        senderId: String? = null
    ) {
        // Managers without a requested user get an empty id; others default to the current user
        val userId = requestedUserId ?: if (isManager) "" else Helper.getUserUid(context)
        // Example: isManager true with requestedUserId null sends ""; isManager false with null
        // sends the current user's uid; an explicit requestedUserId always wins.
        NotificationViewV2.launchOvertimeRequestForm(context, requestId, leaveStatus, isManager, userId, senderName ?: "", senderId)
    }

    /**
     * Does nothing when no callback is registered; the data is not stored for a later delivery.
     */
    fun notifyOvertimeRequestSubmitted(data: OvertimeRequestData) {
        overtimeRequestCallback?.onOvertimeRequestSubmitted(data)
    }

    fun setOvertimeRequestCallback(callback: OvertimeRequestCallback?) {
        this.overtimeRequestCallback = callback
    }

    /**
     * Passing null unregisters. Deliveries already posted by notifyAutoClockOut then find no
     * callback and are dropped.
     */
    fun setAutoClockOutCallback(callback: AutoClockOutCallback?) {
        this.autoClockOutCallback = callback
    }

    fun notifyAutoClockOut(shiftId: String, shiftDay: String, clockOutTime: Long) {
        // Posts to the main thread, so the callback runs on the UI thread even when the caller is
        // a background worker. The callback is read when the post runs, not when it is queued.
        Handler(Looper.getMainLooper()).post {
            autoClockOutCallback?.onAutoClockOut(shiftId, shiftDay, clockOutTime)
        }
    }

    /**
     * Delivers an auto clock-out that AutoClockOutWorker stored in SharedPreferences while no
     * callback could receive it, and clears its pending flag.
     */
    fun checkPendingAutoClockOut(context: Context) {
        // Uses the same preference file that checkAndReshowAlarm reads, "pref_shift_end_data".
        val prefs = context.getSharedPreferences(
            "pref_shift_end_data",
            android.content.Context.MODE_PRIVATE
        )
        val isPending = prefs.getBoolean("pref_key_auto_clockout_pending_delivery", false)
        if (!isPending) return

        val shiftId = prefs.getString("pref_key_auto_clockout_shift_id", "") ?: ""
        val shiftDay = prefs.getString("pref_key_auto_clockout_shift_day", "") ?: ""
        val clockOutTime = prefs.getLong("pref_key_auto_clockout_time", 0)

        // An empty shift id returns before the flag is cleared, so the pending flag stays set and
        // every later call reads the record again.
        if (shiftId.isEmpty()) return

        // Clear the pending flag to avoid re-delivery
        prefs.edit().putBoolean("pref_key_auto_clockout_pending_delivery", false).apply()

        Log.d(TAG, "Delivering pending auto clock-out: shiftId=$shiftId")
        // The flag has already been cleared at this point, so if no callback is registered when
        // the post runs, this delivery is lost.
        notifyAutoClockOut(shiftId, shiftDay, clockOutTime)
    }

    /**
     * Re-shows the alarm screen if the shift end alarm is pending and
     * unacknowledged (not yet dismissed by user).
     */
    fun checkAndReshowAlarm(context: Context) {
        // Requires, in order: a pending alarm, a user not yet clocked out, permission for
        // full-screen alarms, a stored end time and shift id, and an end time still in the future.
        // Any failure returns quietly, and any exception is logged rather than thrown.
        try {
            if (!ShiftEndAlarmScheduler.isAlarmPending(context)) return
            if (ShiftEndAlarmScheduler.isAlreadyClockedOut(context)) return
            // Avoid launching the alarm when full-screen alarms are not allowed
            if (!ShiftEndNotifier.canShowFullScreenAlarm(context)) {
                Log.d(TAG, "Full-screen alarm permissions denied — skipping reshow")
                return
            }

            val prefs = context.getSharedPreferences(
                "pref_shift_end_data",
                android.content.Context.MODE_PRIVATE
            )
            // A missing value reads as 0 or "", which the guard below treats as an alarm already
            // dismissed.
            val shiftEndMs = prefs.getLong("pref_key_shift_end_time", 0)
            val shiftId = prefs.getString("pref_key_shift_id", "") ?: ""
            val shiftDay = prefs.getString("pref_key_shift_day", "") ?: ""
            val checkInId = prefs.getString("pref_key_check_in_id", "") ?: ""
            val snoozeCount = prefs.getInt("pref_key_snooze_count", 0)

            // Alarm is already dismissed if shiftEndTime was cleared
            if (shiftEndMs <= 0 || shiftId.isEmpty()) return

            // If the end time has already passed, don't re-show
            if (System.currentTimeMillis() >= shiftEndMs) return

            // Re-launch the full-screen alarm
            Log.d(TAG, "Unacknowledged alarm — re-launching alarm screen: shiftId=$shiftId")
            val alarmIntent = android.content.Intent(context, ShiftEndAlarmActivity::class.java).apply {
                putExtra("extra_shift_end_time", shiftEndMs)
                putExtra("extra_snooze_count", snoozeCount)
                putExtra("extra_is_exact_end_time", false)
                putExtra("extra_shift_id", shiftId)
                putExtra("extra_shift_day", shiftDay)
                putExtra("extra_check_in_id", checkInId)
                // Suppress sound on re-show
                putExtra("extra_suppress_sound", true)
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                // CLEAR_TOP reuses an alarm screen already on the stack instead of stacking a
                // second one.
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                        android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(alarmIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking unacknowledged alarm", e)
        }
    }

    // ─── Private helpers ──────────────────────────────────────────────────────

    /**
     * Fetches attendance cache: attendanceCacheData/{userId}
     */
    private fun fetchAttendanceCache(context: Context, organization: String, userId: String, callback: AttendanceCacheCallback) {
        // Reads attendanceCacheData/{userId} once and reports its newest entry, or (null, null)
        // when there is nothing usable.
        val ref = Helper.clientOrgRef(context)
            .child(organization)
            .child("attendanceCacheData")
            .child(userId)

        // Ordering by createdAt and keeping the last one returns at most the single newest entry.
        val query = ref.orderByChild("createdAt").limitToLast(1)
        // keepSynced keeps this query's local copy updated, so the single read can be answered
        // from a fresh cache.
        query.keepSynced(true)
        Log.d(TAG, "fetchAttendanceCache: path=$organization/attendanceCacheData/$userId")

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Log.d(TAG, "fetchAttendanceCache: snapshot.value=${snapshot.value} childrenCount=${snapshot.childrenCount}")
                // A child that fails to parse is logged and skipped. With limitToLast(1) that
                // leaves no other children, so the result falls through to (null, null), the same
                // as a user with no cache.
                if (snapshot.value != null) {
                    for (child in snapshot.children) {
                        try {
                            val item = child.getValue(AttendanceEvent::class.java)
                            if (item != null) {
                                callback.onEventFetched(item, child.key)
                                return
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error parsing cache event", e)
                        }
                    }
                }
                // The empty result goes to onEventFetched, not onError, and clockInOut treats it
                // as "not clocked in".
                callback.onEventFetched(null, null)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "fetchAttendanceCache: cancelled=${error.message}")
                callback.onError(error.message)
            }
        })
    }

    /**
     * Fetches shifts for a specific date: shifts/days/{date}
     * Filters by userId so only the current user's shifts are returned.
     */
    private fun fetchShiftsForDay(context: Context, organization: String, day: String, userId: String, callback: ShiftFetchCallback) {
        // Reads shifts/days/{day}, keeping only children whose userId equals the given id.
        val ref = Helper.clientOrgRef(context)
            .child(organization)
            .child("shifts")
            .child("days")
            .child(day)

        // The equalTo filter runs on the userId child, so shifts of other users on the same day
        // are never loaded.
        val query = ref.orderByChild("userId").equalTo(userId)
        query.keepSynced(true)
        Log.d(TAG, "fetchShiftsForDay: path=$organization/shifts/days/$day userId=$userId")

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // No matches, or a value that is not a map, give null; otherwise the map is keyed
                // by shift id.
                val result = snapshot.value as? HashMap<String, Any>
                Log.d(TAG, "fetchShiftsForDay: day=$day count=${result?.size ?: 0} keys=${result?.keys}")
                callback.onShiftsFetched(result)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "fetchShiftsForDay: day=$day cancelled=${error.message}")
                callback.onError(error.message)
            }
        })
    }

    /**
     * Fetches shifts for yesterday, today, and tomorrow (3 parallel queries).
     * Merges all results into a single HashMap and delivers to callback.
     */
    private fun fetchShiftsForThreeDays(context: Context, organization: String, userId: String, callback: ShiftFetchCallback) {
        // Example: on the 10th, todayDay is the 10th, the step back of one day gives the 9th, and
        // the step forward of two gives the 11th. DAY_OF_YEAR arithmetic rolls over month and year
        // boundaries.
        val calendar = Calendar.getInstance()

        // Today
        val todayMs = calendar.timeInMillis
        val todayDay = TimeUtils.msToDateData(todayMs)

        // Yesterday (go back one day)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayDay = TimeUtils.msToDateData(calendar.timeInMillis)

        // Tomorrow (go forward 2 days from yesterday)
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val tomorrowDay = TimeUtils.msToDateData(calendar.timeInMillis)

        // Shifts from all three days go into one map keyed by shift id; if the same id appears on
        // two days, the day whose reply arrives last wins.
        val days = listOf(yesterdayDay, todayDay, tomorrowDay)
        val aggregateShifts = HashMap<String, Any>()
        // Atomic counter for the 3 concurrent callbacks
        val remaining = AtomicInteger(days.size)
        // Set on failure but never read afterwards; the outcome depends only on the counter and on
        // whether any shifts were gathered.
        val hasError = AtomicBoolean(false)
        // A one-element array, so the anonymous callback can replace the message.
        val errorMessage = arrayOf("") // mutable holder for error string

        Log.d(TAG, "fetchShiftsForThreeDays: days=$days")

        for (day in days) {
            fetchShiftsForDay(context, organization, day, userId, object : ShiftFetchCallback {
                override fun onShiftsFetched(allShifts: HashMap<String, Any>?) {
                    // Replies may arrive concurrently, so merges lock on the shared map.
                    synchronized(aggregateShifts) {
                        if (allShifts != null) aggregateShifts.putAll(allShifts)
                    }
                    // Only the reply that brings the counter to zero reports, so the caller gets
                    // exactly one call however the three replies are ordered.
                    if (remaining.decrementAndGet() == 0) {
                        if (aggregateShifts.isEmpty()) {
                            callback.onShiftsFetched(null)
                        } else {
                            callback.onShiftsFetched(aggregateShifts)
                        }
                    }
                }

                override fun onError(error: String) {
                    hasError.set(true)
                    errorMessage[0] = error
                    // A failed day still counts down. Example: two days with shifts and one
                    // cancelled read give onShiftsFetched with the partial merge; onError is
                    // reported only when nothing was gathered.
                    if (remaining.decrementAndGet() == 0) {
                        if (aggregateShifts.isNotEmpty()) {
                            callback.onShiftsFetched(aggregateShifts)
                        } else {
                            callback.onError(errorMessage[0])
                        }
                    }
                }
            })
        }
    }

    /**
     * Fetches a specific shift: shifts/days/{shiftDay}/{shiftId}
     * Wraps result in HashMap<shiftId, shiftMap> to match expected format for buildShiftListItem.
     */
    private fun fetchSpecificShift(context: Context, organization: String, shiftDay: String, shiftId: String, callback: ShiftFetchCallback) {
        // Reads exactly one shift node, shifts/days/{shiftDay}/{shiftId}, with keepSynced on that
        // node.
        val ref = Helper.clientOrgRef(context)
            .child(organization)
            .child("shifts")
            .child("days")
            .child(shiftDay)
            .child(shiftId)

        ref.keepSynced(true)
        Log.d(TAG, "fetchSpecificShift: path=$organization/shifts/days/$shiftDay/$shiftId")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Log.d(TAG, "fetchSpecificShift: snapshot.value=${snapshot.value}")
                if (snapshot.value != null) {
                    try {
                        val shiftMap = snapshot.value as? HashMap<String, Any>
                        if (shiftMap != null) {
                            val result = HashMap<String, Any>()
                            // The snapshot's own key is preferred; shiftId is used only if that
                            // key is null.
                            result[snapshot.key ?: shiftId] = shiftMap
                            callback.onShiftsFetched(result)
                            return
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing specific shift", e)
                    }
                }
                // A missing node, a value that is not a map, or a parse error all report null
                // rather than an error, which handleClockOut treats as a deleted shift.
                callback.onShiftsFetched(null)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "fetchSpecificShift: cancelled=${error.message}")
                callback.onError(error.message)
            }
        })
    }

    /**
     * Today's date string.
     */
    private fun getTodayShiftDay(): String {
        // Uses the same date format as fetchShiftsForThreeDays, through TimeUtils.msToDateData;
        // nothing in this class calls it.
        return TimeUtils.msToDateData(Calendar.getInstance().timeInMillis)
    }

    /**
     * Delegates to TimeEntryFilter.filterToday and casts the result back. The unchecked cast holds
     * only if that method returns a map of the same shape.
     */
    @Suppress("UNCHECKED_CAST")
    private fun filterTodayShifts(allShifts: HashMap<String, Any>?): HashMap<String, Any>? {
        return TimeEntryFilter.filterToday(allShifts) as HashMap<String, Any>?
    }

    /**
     * Delegates the choice to TimeEntryFilter.findActiveEntry; a null result sends handleClockIn
     * to onNoShiftFound.
     */
    @Suppress("UNCHECKED_CAST")
    private fun findBestShiftForClockIn(shifts: HashMap<String, Any>?): Pair<String, HashMap<String, Any>>? {
        return TimeEntryFilter.findActiveEntry(shifts) as Pair<String, HashMap<String, Any>>?
    }

    /**
     * Builds a ShiftListItem from the raw shift map
     */
    @Suppress("UNCHECKED_CAST")
    private fun buildShiftListItem(shiftKey: String, shiftMap: HashMap<String, Any>): ShiftListItem {
        // Missing or mistyped string fields become "", and numeric fields go through
        // TimeEntryFilter.toLong, so a sparse shift map still builds an item. The raw map is kept
        // on shiftMap for later consumers.
        val shift = ShiftListItem()

        shift.key = shiftKey
        shift.authorId = shiftMap["authorId"] as? String ?: ""
        shift.authorName = shiftMap["authorName"] as? String ?: ""
        shift.createdAt = toLong(shiftMap["createdAt"])
        shift.date = toLong(shiftMap["date"])

        try {
            shift.events = shiftMap["events"] as? HashMap<String, Any>
        } catch (_: Exception) {}

        try {
            shift.durationMin = toLong(shiftMap["durationMin"])
        } catch (_: Exception) {}

        try {
            shift.availableSlots = toLong(shiftMap["availableSlots"])
        } catch (_: Exception) {}

        try {
            shift.shiftMap = shiftMap
        } catch (_: Exception) {}

        shift.locationId = shiftMap["locationId"] as? String ?: ""
        shift.endTime = toLong(shiftMap["endTime"])
        shift.location = shiftMap["location"] as? String ?: ""
        shift.notes = shiftMap["notes"] as? String ?: ""
        shift.role = shiftMap["role"] as? String ?: ""
        shift.startTime = toLong(shiftMap["startTime"])
        shift.userId = shiftMap["userId"] as? String ?: ""

        // Firebase may return shiftDay as text or as a number. Text sets shiftDay; Long or Double
        // sets shiftDayLong, so only one of the two fields is filled.
        val shiftDay = shiftMap["shiftDay"]
        if (shiftDay is String) shift.shiftDay = shiftDay
        if (shiftDay is Long) shift.shiftDayLong = shiftDay
        // A fractional day value is truncated by toLong, for example 2.9 becomes 2.
        if (shiftDay is Double) shift.shiftDayLong = shiftDay.toLong()

        // Handle clockin status
        if (shiftMap["isCheckedIn"] is Boolean) {
            shift.isCheckedIn = shiftMap["isCheckedIn"] as Boolean
        } else {
            // No isCheckedIn field in the shift map: treat as a first clock-in
            shift.isFirstClockin = true
        }

        return shift
    }

    /** Converts a Firebase value to Long */
    private fun toLong(value: Any?): Long = TimeEntryFilter.toLong(value)

    /**
     * cacheKey is the Firebase child key of the fetched event; performDirectClockOut derives the
     * clock-out node from it.
     */
    private interface AttendanceCacheCallback {
        fun onEventFetched(event: AttendanceEvent?, cacheKey: String?)
        fun onError(error: String)
    }

    /**
     * Callers receive maps keyed by shift id, with each value a raw shift map, or null when
     * nothing was found.
     */
    private interface ShiftFetchCallback {
        fun onShiftsFetched(shifts: HashMap<String, Any>?)
        fun onError(error: String)
    }
}
