/*
 * Shows one clock-in/clock-out attendance entry as an editable RecyclerView row. setData stores
 * the shared entry lists and overlap details, then formats both times, checks their order and
 * overlaps, and shows the duration. Tapping a time opens a date picker and then a time picker. The
 * chosen instant goes to the time listener; this holder never writes it into the map itself.
 * Deleting drops an unsaved entry through the remove listener at once; a saved entry is deleted
 * only after a confirmation dialog, which then sends the remaining list to EditAttendanceHelper.
 * setData must run before any click, because it sets the listeners and fills the cached times the
 * time picker reads.
 */
package com.renrirel.knownuggetssdk.adapters.editShiftAttendance

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.fragments.DatePickerFragment
import com.renrirel.knownuggetssdk.fragments.TimePickerFragment
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditAttendanceHelper
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditShiftAttendanceView
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Each bind goes through setData, which replaces the click listeners so they capture the entry map
 * for the current position.
 */
class EditShiftViewHolder(
    itemView: View,
    editAttendanceTimeListener: EditShiftAttendanceView.EditShiftAttendanceTimeListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in setData. It is only used from click listeners that setData installs, so it is
     * always set before use.
     */
    private lateinit var mRemoveListener: EditShiftAttendanceView.EditShiftAttendanceRemoveListener
    private val tvCheckInDate: TextView = itemView.findViewById(R.id.tvCheckInDate)
    private val tvCheckOutDate: TextView = itemView.findViewById(R.id.tvCheckOutDate)
    private val ivShiftDelete: ImageView = itemView.findViewById(R.id.ivShiftDelete)
    private val tvDuration: TextView = itemView.findViewById(R.id.tvDuration)
    private val tvCiCoWarning: TextView = itemView.findViewById(R.id.tvCiCoWarning)
    private val mEditAttendanceTimeListener: EditShiftAttendanceView.EditShiftAttendanceTimeListener = editAttendanceTimeListener
    /**
     * Held by reference and not copied, so membership checks on delete see the caller's current
     * list.
     */
    private var mOriginalList: ArrayList<HashMap<*, *>> = arrayListOf()
    /**
     * Shared with the adapter by reference. Deleting removes from it and resolveOverlap writes an
     * "overLap" key into its maps, so both changes are visible to the other rows.
     */
    private var mAttendanceEntries: ArrayList<HashMap<*, *>> = arrayListOf()
    private val mContext: Context
    /**
     * Cached by the last validateTime call (-1 when absent) and used to preset the time picker.
     */
    private var clockInTime: Long = 0
    private var clockOutTime: Long = 0
    private var mShiftId = ""
    private var mShiftUserId = ""
    private var mShiftDay = ""
    /**
     * Window of a conflicting record supplied by the caller. It is tested against the entries and
     * printed in the overlap warning.
     */
    private var mOverLapStartTime: Long = 0
    private var mOverLapEndTime: Long = 0
    private var mOverLapLocation = ""

    init {
        mContext = itemView.context
    }

    fun setData(
        attendanceEntries: ArrayList<HashMap<*, *>>,
        hashMap: HashMap<*, *>,
        originalList: ArrayList<HashMap<*, *>>,
        shiftId: String,
        shiftUserId: String,
        shiftDay: String,
        overLapStartTime: Long,
        overLapEndTime: Long,
        overLapLocation: String,
        mRemoveListener: EditShiftAttendanceView.EditShiftAttendanceRemoveListener,
    ) {

        mOriginalList = originalList
        this.mAttendanceEntries = attendanceEntries
        this.mRemoveListener = mRemoveListener
        mShiftId = shiftId
        mShiftUserId = shiftUserId
        mShiftDay = shiftDay
        mOverLapStartTime = overLapStartTime
        mOverLapEndTime = overLapEndTime
        mOverLapLocation = overLapLocation

        // Each call re-runs validateTime, so the warning state left by the second (clock-out) call
        // is what the row shows.
        setClockInClockOutTime(hashMap, true)
        setClockInClockOutTime(hashMap, false)
        tvCheckInDate.setOnClickListener {
            onCheckInDateClicked(hashMap)
        }
        tvCheckOutDate.setOnClickListener {
            onCheckOutDateClicked(hashMap)
        }
        ivShiftDelete.setOnClickListener {
            onEntryDeleteClicked(hashMap)
        }
    }

    private fun onCheckInDateClicked(cicoMap: HashMap<*, *>) {
        showDatePicker(
            EditAttendanceHelper.getCiCo(cicoMap, true), EditAttendanceHelper.getCiCo(cicoMap, false), true
        )
    }

    /**
     * Compares every pair of complete entries, both having "ci" and "co", and returns the index of
     * the second entry of the first overlapping pair, or -1. The intervals are inclusive: A
     * 9:00–12:00 and B 11:00–13:00 give 9 ≤ 13 and 11 ≤ 12, so B's index is returned. Entries that
     * only touch, such as 12:00–12:00, also count. The whole list is scanned, not just this row's
     * entry.
     */
    private fun checkOverLap(): Int {
        var pos = -1
        if (mAttendanceEntries != null && mAttendanceEntries.size > 0) {
            for ((itPos, cicoMapA) in mAttendanceEntries.withIndex()) {
                for ((itPos1, cicoMapB) in mAttendanceEntries.withIndex()) {
                    if (itPos != itPos1 && mAttendanceEntries[itPos].containsKey("ci") && mAttendanceEntries[itPos].containsKey(
                            "co"
                        ) && mAttendanceEntries[itPos1].containsKey(
                            "ci"
                        ) && mAttendanceEntries[itPos1].containsKey(
                            "co"
                        )
                    ) {
                        val clockInTime =
                            EditAttendanceHelper.getCiCo(mAttendanceEntries[itPos], true)
                        val clockOutTime =
                            EditAttendanceHelper.getCiCo(mAttendanceEntries[itPos], false)
                        val itClockInTime =
                            EditAttendanceHelper.getCiCo(mAttendanceEntries[itPos1], true)

                        if (clockInTime <= EditAttendanceHelper.getCiCo(
                                mAttendanceEntries[itPos1], false
                            ) && itClockInTime <= clockOutTime
                        ) {
                            pos = itPos1
                            return pos
                        }
                    }
                }
            }
        }
        return pos
    }

    /**
     * The current time is passed as the upper timestamp, so the clock-out date range runs from
     * clock-in to now.
     */
    private fun onCheckOutDateClicked(cicoMap: HashMap<*, *>) {
        showDatePicker(
            EditAttendanceHelper.getCiCo(cicoMap, true), Date().time, false
        )
    }

    /**
     * Returns true if any complete entry has the same clock-in event id as cicoMap. It keeps
     * scanning after a match.
     */
    private fun isSameIndex(cicoMap: HashMap<*, *>): Boolean {
        var pos = false
        if (mAttendanceEntries != null && mAttendanceEntries.size > 0) {
            for (it in mAttendanceEntries.withIndex()) {
                if (mAttendanceEntries[it.index].containsKey("ci") && mAttendanceEntries[it.index].containsKey(
                        "co"
                    )
                ) {
                    val itCiEventId =
                        EditAttendanceHelper.getCiEventId(mAttendanceEntries[it.index])

                    if (itCiEventId == EditAttendanceHelper.getCiEventId(cicoMap)) {
                        pos = true
                    }
                }
            }
        }
        return pos
    }

    /**
     * A network connection is required even when the entry was never saved.
     */
    private fun onEntryDeleteClicked(b: HashMap<*, *>) {
        if (!NetworkUtils.isConnected(mContext)) {
            showToast(R.string.check_internet_connection)
            return
        }
        Log.d("cicoMap", "" + b)
        // contains compares maps by content, so an entry counts as saved only when an equal map is
        // in the original list. Unsaved entries skip the dialog and the request.
        if (!mOriginalList.contains(b)) {
            mRemoveListener.onItemRemoved(b)
            return
        }
        AlertDialogHelper.showTitleMessageDialog(
            mContext,
            mContext.getString(R.string.delete_entry), mContext.getString(R.string.delete_att_msg),
            true,
            mContext.getString(R.string.delete),
            mContext.getString(R.string.cancel),
            true,
            object : AlertDialogHelper.OkCancelListener {
                override fun onOkClicked() {
                    // The entry is removed before the request, so the request receives the list
                    // without it. Only then is the adapter told through the listener.
                    mAttendanceEntries.remove(b)
                    EditAttendanceHelper.requestEditAttendanceAddEdit(
                        mContext, mShiftUserId, mShiftDay, mShiftId, mOriginalList,
                        mAttendanceEntries, null
                    )
                    mRemoveListener.onItemRemoved(b)
                }

                override fun onCancelClicked() {

                }
            }
        )
    }

    /**
     * Finds the first complete entry whose interval intersects [startTime, endTime], using the
     * same inclusive test as checkOverLap. It tags that shared map with "overLap" = "true" and
     * returns its index, or -1. Because of the tag, calling it changes the data even when no
     * warning is shown.
     */
    private fun resolveOverlap(startTime: Long, endTime: Long): Int {
        var pos = -1
        mAttendanceEntries?.let {
            for (it in it.withIndex()) {
                if (mAttendanceEntries[it.index].containsKey("ci") && mAttendanceEntries[it.index].containsKey(
                        "co"
                    )
                ) {
                    val itClockInTime =
                        EditAttendanceHelper.getCiCo(it.value as HashMap<*, *>, true)
                    val itClockOutTime =
                        EditAttendanceHelper.getCiCo(mAttendanceEntries[it.index], false)

                    if (itClockInTime <= endTime && startTime <= itClockOutTime) {
                        pos = it.index
                        (mAttendanceEntries[pos] as? HashMap<Any?, Any?>)?.put("overLap", "true")
                        return pos
                    }
                }
            }
        }
        return pos
    }

    /**
     * Times render as, for example, "05 Mar, 9:30 AM". Validation and the duration are recomputed
     * on every call.
     */
    private fun setClockInClockOutTime(cicoMap: HashMap<*, *>, isClockIn: Boolean) {
        // -1 means the time is absent. The text view is then cleared.
        if (EditAttendanceHelper.getCiCo(cicoMap, isClockIn) != -1L) {
            val mTime = TimeUtils.getDateString(
                EditAttendanceHelper.getCiCo(cicoMap, isClockIn),
                "dd MMM, h:mm aa"
            )
            if (isClockIn) {
                tvCheckInDate.text = mTime
            } else {
                tvCheckOutDate.text = mTime
            }
        } else if (isClockIn) {
            tvCheckInDate.text = ""
        } else {
            tvCheckOutDate.text = ""
        }
        validateTime(cicoMap, isClockIn)
        setDuration(cicoMap, 0, 0)
    }

    /**
     * When cicoMap is non-null, the two time arguments are overwritten, so they matter only for a
     * null map.
     */
    private fun setDuration(cicoMap: HashMap<*, *>?, ciTimeA: Long, coTimeA: Long) {
        var ciTime = ciTimeA
        var coTime = coTimeA
        cicoMap?.let {
            ciTime = EditAttendanceHelper.getCiCo(it, true)
            coTime = EditAttendanceHelper.getCiCo(it, false)
        }

        Log.d("cicoTime", "ci: " + ciTime + "co: " + coTime)
        // Milliseconds are dropped before subtracting. With both times missing, each -1 divides to
        // 0, so the difference is 0 and "00:00 Hrs" is shown.
        val ciCoDiff = ((coTime / 1000) - (ciTime / 1000))
        Log.d("ciCoDiff", "" + ciCoDiff)
        // A missing clock-out reads as -1, which makes the difference negative. The duration
        // text is then cleared.
        if (ciCoDiff < 0) {
            tvDuration.text = ""
            return
        }
        // Whole hours, then the leftover minutes. Clock-in 9:00:00 and clock-out 17:45:30 give
        // 31530 s, which is 8 h, and 525 − 480 = 45 min, so the text is "08:45 Hrs". Seconds are
        // truncated.
        val duration: String = java.lang.String.format(
            "%02d:%02d Hrs", TimeUnit.SECONDS.toHours(
                ciCoDiff
            ), TimeUnit.SECONDS.toMinutes(
                ciCoDiff
            ) - TimeUnit.HOURS.toMinutes(
                TimeUnit.SECONDS.toHours(
                    ciCoDiff
                )
            )
        )
        tvDuration.text = duration
    }

    private fun showDatePicker(startTime: Long, endTime: Long, isClockIn: Boolean) {
        val fragment: DatePickerFragment =
            DatePickerFragment.newInstance()
        // For clock-in, both timestamps are the entry's clock-in. For clock-out, they run from
        // clock-in to the endTime argument.
        fragment.setTimeStamp(startTime, if (isClockIn) (startTime) else endTime)
        fragment.setSelectedDay(startTime)
        // A picked day leads straight to the time picker for the same side, clock-in or clock-out.
        fragment.setListener { _: DatePicker?, year: Int,
                               month: Int,
                               dayOfMonth: Int ->
            showTimeSelection(
                year,
                month,
                dayOfMonth,
                isClockIn
            )
        }
        fragment.show(getAppCompactActivity().supportFragmentManager, "DATE_TIME_PICKER")
    }

    private fun showTimeSelection(
        year: Int,
        month: Int,
        dayOfMonth: Int,
        isClockIn: Boolean
    ) {
        val fragment: TimePickerFragment =
            TimePickerFragment.newInstance()
        fragment.setCurrentTime(false)
        fragment.setDoMinCalculation(false)
        if (isClockIn)
            // Presets the picker from the times cached by the last validateTime of this row.
            fragment.setTimeStamp(clockInTime)

        else
            fragment.setTimeStamp(clockOutTime)

        fragment.setListener { view: TimePicker?, hourOfDay: Int, minuteA: Int ->
            val cal: Calendar = Calendar.getInstance()
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = month
            cal[Calendar.DATE] = dayOfMonth
            cal[Calendar.HOUR_OF_DAY] = hourOfDay
            cal[Calendar.MINUTE] = minuteA
            cal[Calendar.SECOND] = 0
            // With clock-in at millisecond 1 and clock-out at 0, picking the same minute for both
            // makes clock-in 1 ms later, so validateTime marks the pair as misordered.
            if (isClockIn)
                cal[Calendar.MILLISECOND] = 1
            else
                cal[Calendar.MILLISECOND] = 0
            cal.timeInMillis
            if (mEditAttendanceTimeListener != null)

                // The map is not changed here; the listener receives the epoch milliseconds and
                // which side changed.
                mEditAttendanceTimeListener.onTimeChanged(
                    cal.timeInMillis,
                    isClockIn
                )
        }
        fragment.show(getAppCompactActivity().supportFragmentManager, "START_TIME_PICKER")
    }

    private fun showToast(msg: Int) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Also refreshes clockInTime and clockOutTime, which showTimeSelection reads later.
     */
    private fun validateTime(cicoMap: HashMap<*, *>, isClockIn: Boolean) {
        clockInTime = EditAttendanceHelper.getCiCo(cicoMap, true)
        clockOutTime = EditAttendanceHelper.getCiCo(cicoMap, false)

        if (isClockIn) {
            // A missing clock-out (-1) never counts as earlier than clock-in.
            if (clockOutTime != -1L && clockInTime > clockOutTime) {
                tvCheckInDate.setBackgroundResource(R.drawable.red_rect_bg)
                tvCheckInDate.setTextColor(Color.parseColor("#f75959"))
                tvCiCoWarning.visibility = View.VISIBLE
                tvCiCoWarning.text =
                    mContext.getString(R.string.checkIn_shift_add_alert_msg)
                // Returning early leaves the order warning in place and skips the overlap checks
                // below.
                return
            } else {
                tvCheckInDate.setTextColor(mContext.resources.getColor(R.color.primaryTextColor))
                tvCheckInDate.setBackgroundResource(R.drawable.shift_edit_border)
                tvCiCoWarning.visibility = View.GONE
            }
        } else {
            if (clockOutTime != -1L && clockOutTime < clockInTime) {
                tvCheckOutDate.setBackgroundResource(R.drawable.red_rect_bg)
                tvCheckOutDate.setTextColor(Color.parseColor("#f75959"))
                tvCiCoWarning.visibility = View.VISIBLE
                tvCiCoWarning.text =
                    mContext.getString(R.string.check_out_shift_edit_msg)
                return
            } else {
                tvCheckOutDate.setTextColor(mContext.resources.getColor(R.color.primaryTextColor))
                tvCheckOutDate.setBackgroundResource(R.drawable.shift_edit_border)
                tvCiCoWarning.visibility = View.GONE
            }
        }
        // An overlap warning needs both an overlapping pair somewhere in the list and a non-empty
        // overlap flag on this entry.
        if (checkOverLap() != -1 && EditAttendanceHelper.getOverLap(cicoMap).isNotEmpty()) {
            tvCiCoWarning.visibility = View.VISIBLE
            tvCiCoWarning.text =
                mContext.getString(R.string.attendance_overlapping)
        } else if (resolveOverlap(
                mOverLapStartTime, mOverLapEndTime
            ) != -1 && EditAttendanceHelper.getOverLap(cicoMap).isNotEmpty()
        ) {
            tvCiCoWarning.visibility = View.VISIBLE
            tvCiCoWarning.text =
                mContext.getString(R.string.attendance_overlapping) + " " + TimeUtils.getFormattedDate(
                    mOverLapStartTime, "dd MMM yyyy,hh:mm a"
                ) +
                    " to " + TimeUtils.getFormattedDate(
                mOverLapEndTime, "dd MMM yyyy,hh:mm a"
            ) + " ," + mOverLapLocation
        } else {
            // Clears this entry's overlap flag, so the warning stays hidden on later binds until
            // the flag is set again.
            if (cicoMap.containsKey("overLap"))
                cicoMap.remove("overLap")
            tvCiCoWarning.visibility = View.GONE
        }
    }

    /**
     * The cast throws if the row's context is not an AppCompatActivity, for example a wrapped
     * context.
     */
    private fun getAppCompactActivity(): AppCompatActivity {
        val scanForActivity = itemView.context
        return scanForActivity as AppCompatActivity
    }

    /**
     * Runs the same scan as isSameIndex. The nullable argument is passed straight to getCiEventId.
     */
    private fun isOverLap(attendanceEntries: HashMap<*, *>?): Boolean {
        var pos = false
        if (mAttendanceEntries != null && mAttendanceEntries.size > 0) {
            for (it in mAttendanceEntries.withIndex()) {
                if (mAttendanceEntries[it.index].containsKey("ci") && mAttendanceEntries[it.index].containsKey(
                        "co"
                    )
                ) {
                    val itCiEventId =
                        EditAttendanceHelper.getCiEventId(mAttendanceEntries[it.index])
                    if (itCiEventId == EditAttendanceHelper.getCiEventId(
                            attendanceEntries
                        )
                    ) {
                        pos = true
                    }
                }
            }
        }
        return pos
    }

}
