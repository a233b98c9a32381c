/*
 * Binds one shift, stored as a loosely typed map, to a home-screen list row. setItem fills in the
 * date, the time range with role, the slot name and the location. It then picks the start/end
 * button through showOrHideStartEndShift, which relies on isTodayShift, leaveType and the
 * signed-in user id. Tapping the button runs doOnShiftItemClicked, which copies the map into a
 * ShiftListItem, logs an analytics category chosen from the button's current label, and opens
 * ShiftDetailActivity for a result. Tapping the card only notifies the listener and logs a tap.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailHelper

import java.util.Calendar
import java.util.HashMap

class HomeShiftVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder. setItem rewrites their text, visibility and listeners
     * on every bind, so a recycled row does not keep values from its previous shift.
     */
    private val mTvShiftTime: TextView = itemView.findViewById(AppResources.id.tvShiftTime)

    private val mTvShiftDate: TextView = itemView.findViewById(AppResources.id.tvShiftDate)

    private val mTvShiftName: TextView = itemView.findViewById(AppResources.id.tvShiftName)

    private val mTvShiftLocation: TextView = itemView.findViewById(AppResources.id.tvShiftLocation)

    private val mCvShiftHomeItem: CardView = itemView.findViewById(AppResources.id.cvShiftHomeItem)

    private val tvShiftButton: TextView = itemView.findViewById(AppResources.id.tvShiftButton)

    private val llShiftButton: LinearLayout = itemView.findViewById(AppResources.id.llShiftButton)

    /**
     * Request code passed to startActivityForResult, so the hosting activity receives
     * ShiftDetailActivity's result tagged with 202.
     */
    private val SHIFT_HOME_BACK = 202

    /**
     * Walks shiftMap["shiftSlot"]["slot"]["name"], checking the type at each level. If any level
     * is missing or has the wrong type, the result is an empty string rather than an exception.
     */
    private fun getShiftName(shiftMap: HashMap<String, Any>?): String {
        var shiftName = ""
        if (shiftMap != null && shiftMap.containsKey("shiftSlot") && shiftMap.containsKey("shiftSlot") && shiftMap["shiftSlot"] is HashMap<*, *>) {
            val shiftSlotMap = shiftMap["shiftSlot"] as HashMap<String, Any>?
            if (shiftSlotMap != null && shiftSlotMap.containsKey("slot") && shiftSlotMap["slot"] is HashMap<*, *>) {
                val slotMap = shiftSlotMap["slot"] as HashMap<String, Any>?
                if (slotMap != null && slotMap.containsKey("name") && slotMap["name"] is String) {
                    shiftName = slotMap["name"] as String
                }
            }
        }
        return shiftName
    }

    /**
     * A shift counts as today's if it started today and has not ended yet, or if it ends today and
     * has not ended yet. For example, a shift from 22:00 yesterday to 06:00 today returns true at
     * 05:00 and false at 07:00. Each day check also compares that date's year with the current year.
     */
    private fun isTodayShift(shiftMap: HashMap<String, Any>?): Boolean {
        // All three calendars start at the current instant in the default time zone. The shift
        // calendars are then moved to the stored millis, so the day comparisons below follow the
        // device's zone.
        val mToday = Calendar.getInstance()
        val mStartShiftDate = Calendar.getInstance()
        val mEndShiftDate = Calendar.getInstance()
        // Both times must be Long values. If either is missing or has another numeric type, the
        // shift is treated as not today.
        if (shiftMap != null && shiftMap.containsKey("startTime") && shiftMap.containsKey("endTime") && shiftMap.containsKey("endTime") && shiftMap["startTime"] is Long && shiftMap["endTime"] is Long) {
            val shiftStartTime = shiftMap["startTime"] as Long
            val shiftEndTime = shiftMap["endTime"] as Long
            mStartShiftDate.timeInMillis = shiftStartTime
            mEndShiftDate.timeInMillis = shiftEndTime
            if (mToday[Calendar.YEAR] == mStartShiftDate[Calendar.YEAR] && mToday[Calendar.DAY_OF_YEAR] == mStartShiftDate[Calendar.DAY_OF_YEAR]) {
                return mToday.timeInMillis <= shiftEndTime
            } else if (mToday[Calendar.YEAR] == mEndShiftDate[Calendar.YEAR] && mToday[Calendar.DAY_OF_YEAR] == mEndShiftDate[Calendar.DAY_OF_YEAR] && mToday.timeInMillis <= shiftEndTime) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the map's leaveType when it is a String, otherwise an empty string.
     */
    private fun leaveType(shiftMap: HashMap<String, Any>?): String {
        var leaveType = ""
        if (shiftMap != null && shiftMap["leaveType"] != null && shiftMap["leaveType"] is String) {
            leaveType = shiftMap["leaveType"] as String
        }
        return leaveType
    }

    /**
     * Every event carries the shift id. A category is added only when buttonName matches the
     * localized start or end label; any other label sends the bundle without a category.
     */
    private fun raiseAnalytics(context: Context, shiftId: String, buttonName: String) {
        val bundle = Bundle()
        bundle.putString("id", shiftId)
        if (buttonName == context.resources.getString(AppResources.string.start_shift)) {
            bundle.putString("category", "v2_sh_shift_start")
        } else if (buttonName == context.resources.getString(AppResources.string.end_shift)) {
            bundle.putString("category", "v2_sh_shift_end")
        }
        Analytics.selectContentAnalytics(context, bundle)
    }

    /**
     * The button reads "End shift" on a red background only when a check-in event's shiftId
     * matches this shift's key. In every other combination of event, user id and leave type, it
     * reads "Start shift" on green when isTodayShift is true, and is invisible otherwise.
     */
    private fun showOrHideStartEndShift(event: AttendanceEvent?, shiftMap: HashMap<String, Any>?) {
        var employeeId = ""
        if (shiftMap != null && shiftMap.containsKey("userId") && shiftMap["userId"] is String) {
            employeeId = shiftMap["userId"] as String
        }
        // The signed-in user's id, compared case-insensitively with the shift's userId.
        val uuId = Helper.getUserUid(itemView.context)
        // A null event, or a map without a String key, falls through to the final else branch.
        if (event != null && shiftMap != null && shiftMap.containsKey("key") && shiftMap["key"] is String) {
            if (event.event.equals("checkIn", ignoreCase = true)) {
                val attShiftId = event.shiftId
                // The is-String check on the line above guarantees the key is non-null here, so
                // the !! cannot throw.
                if (attShiftId.equals((shiftMap["key"] as String?)!!, ignoreCase = true)) {
                    llShiftButton?.visibility = View.VISIBLE
                    tvShiftButton?.text = itemView.context.getString(AppResources.string.end_shift)
                    llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_red)

                } else {
                    if (isTodayShift(shiftMap)) {
                        llShiftButton?.visibility = View.VISIBLE
                        tvShiftButton?.text = itemView.context.getString(AppResources.string.start_shift)
                        llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_green)
                    } else
                        llShiftButton?.visibility = View.INVISIBLE

                }
            } else {
                if (isTodayShift(shiftMap) && employeeId.equals(uuId, ignoreCase = true) && leaveType(shiftMap).isEmpty()) {
                    llShiftButton?.visibility = View.VISIBLE
                    tvShiftButton?.text = itemView.context.getString(AppResources.string.start_shift)
                    llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_green)
                } else {
                    if (isTodayShift(shiftMap)) {
                        llShiftButton?.visibility = View.VISIBLE
                        tvShiftButton?.text = itemView.context.getString(AppResources.string.start_shift)
                        llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_green)
                    } else
                        llShiftButton?.visibility = View.INVISIBLE
                }

            }
        } else {
            if (isTodayShift(shiftMap) && employeeId.equals(uuId, ignoreCase = true) && leaveType(shiftMap).isEmpty()) {
                llShiftButton?.visibility = View.VISIBLE
                tvShiftButton?.text = itemView.context.getString(AppResources.string.start_shift)
                llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_green)
            } else {
                if (isTodayShift(shiftMap)) {
                    llShiftButton?.visibility = View.VISIBLE
                    tvShiftButton?.text = itemView.context.getString(AppResources.string.start_shift)
                    llShiftButton?.background = itemView.context.resources.getDrawable(AppResources.drawable.bg_home_shift_green)
                } else
                    llShiftButton?.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * Any exception in the outer block is printed and swallowed, so a bad map means the tap
     * silently does nothing.
     */
    fun doOnShiftItemClicked(shiftMap: HashMap<String, Any>?, isKiosk: Boolean) {
        try {
            // A null map throws here and is caught at the end, so no item is built and no activity
            // starts.
            shiftMap!!
            Log.d("shiftDayData", "${shiftMap["userId"] as String?} Date${shiftMap["shiftDay"] as String?}")

            val item = ShiftListItem()
            item.key = shiftMap["key"] as String?
            item.authorId = shiftMap["authorId"] as String?
            item.authorName = shiftMap["authorName"] as String?
            item.createdAt = shiftMap["createdAt"] as Long
            // createdAt, date, endTime and startTime are cast to Long without a guard. A missing
            // or differently typed value throws and aborts the whole click.
            item.date = shiftMap["date"] as Long
            // Each of these reads has its own try, so a bad events, durationMin or availableSlots
            // value is only printed and the item keeps its default for that field.
            try {
                item.events = shiftMap["events"] as HashMap<String, Any>?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                item.durationMin = shiftMap["durationMin"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                item.availableSlots = shiftMap["availableSlots"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                item.shiftMap = shiftMap
            } catch (e: Exception) {
                e.printStackTrace()
            }
            item.locationId = shiftMap["locationId"] as String?
            item.endTime = shiftMap["endTime"] as Long
            item.location = shiftMap["location"] as String?
            item.notes = shiftMap["notes"] as String?
            item.role = shiftMap["role"] as String?
            item.startTime = shiftMap["startTime"] as Long
            item.userId = shiftMap["userId"] as String?
            if (shiftMap["shiftDay"] is String)
                item.shiftDay = shiftMap["shiftDay"] as String
            if (shiftMap["shiftDay"] is Long)
                item.shiftDayLong = shiftMap["shiftDay"] as Long

            // When isCheckedIn is absent or not a Boolean, isCheckedIn is left alone and
            // isFirstClockin is set instead.
            if (shiftMap["isCheckedIn"] is Boolean)
                item.isCheckedIn = shiftMap["isCheckedIn"] as Boolean
            else item.isFirstClockin = true

            // ShiftDetailActivity receives the item, the current user id and the kiosk flag.
            // isFromSuperHome is always true from this row.
            val bundle = Bundle()
            bundle.putSerializable("shiftListItem", item)
            bundle.putString("userId", Helper.getUserUid(itemView.context))
            bundle.putBoolean("isFromSuperHome", true)
            bundle.putBoolean("isKiosk", isKiosk)
            val intent = Intent(itemView.context, ShiftDetailActivity::class.java)
            intent.putExtras(bundle)
            // Analytics fires before the activity starts, using the label showOrHideStartEndShift
            // last set. A null key, or a context that is not an Activity, throws here and is
            // swallowed, so nothing opens.
            raiseAnalytics(itemView.context, shiftMap["key"] as String, tvShiftButton.text.toString())
            (itemView.context as Activity).startActivityForResult(intent, SHIFT_HOME_BACK)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or missing values show as empty text. Non-null startTime, endTime and location are cast
     * directly, so a value of another type throws out of the bind.
     */
    fun setItem(shiftMap: HashMap<String, Any>?, attendanceEvent: AttendanceEvent?, mHideShiftAttendanceView: Boolean, mIsKiosk: Boolean, homeShiftClickListener: HomeShiftAdapter.HomeShiftClickListener?) {
        var startTime: Long? = null
        var endTime: Long? = null
        if (shiftMap != null && shiftMap["startTime"] != null) {
            startTime = shiftMap["startTime"] as Long
        }
        if (shiftMap != null && shiftMap["endTime"] != null) {
            endTime = shiftMap["endTime"] as Long
        }
        val name = getShiftName(shiftMap)
        var location: String? = null
        if (shiftMap != null && shiftMap["location"] != null) {
            location = shiftMap["location"] as String
        }
        if (startTime != null) {
            val mShiftDate = Calendar.getInstance()
            mShiftDate.timeInMillis = startTime
            mTvShiftDate?.text = TimeUtils.getFormattedDate(startTime, "EEE, MMM dd")
        } else {
            mTvShiftDate?.text = ""
        }
        // With start 9:00, end 17:00 and role "Cashier", the text is "9:00 AM - 5:00 PM
        // (Cashier)". A null or empty role adds nothing, and the time text stays empty unless both
        // times exist.
        if (startTime != null && endTime != null) {
            val role = ShiftDetailHelper.getShiftRoleName(shiftMap)
            var tempRole: String? = ""
            if (role != null)
                tempRole = if (role.length > 0) " ($role)" else ""
            mTvShiftTime?.text = TimeUtils.getFormattedDate(startTime, "h:mm a") + " - " + TimeUtils.getFormattedDate(endTime, "h:mm a") + tempRole
        } else {
            mTvShiftTime?.text = ""
        }
        mTvShiftName?.text = name
        // A null location clears any text left over from a recycled row.
        mTvShiftLocation?.text = location
        // A card tap only calls the listener and logs the tap category. It does not open the
        // detail screen, unlike the button.
        mCvShiftHomeItem?.setOnClickListener(View.OnClickListener {
            homeShiftClickListener?.onShiftCardClicked()
            val bundle = Bundle()
            bundle.putString("category", "v2_sh_shift_tapped")
            Analytics.selectContentAnalytics(itemView?.context, bundle)
        })
        Log.d("attendanceId", (attendanceEvent?.event).toString() + (attendanceEvent?.key).toString())
        // When the hide flag is set, the attendance logic is skipped entirely and the button is
        // never shown.
        if (mHideShiftAttendanceView) {
            llShiftButton?.visibility = View.INVISIBLE
        } else {
            showOrHideStartEndShift(attendanceEvent, shiftMap)
        }
        // The listener captures this bind's map and kiosk flag. It is replaced on every bind, so a
        // tap always uses the shift currently shown.
        llShiftButton?.setOnClickListener(View.OnClickListener { v -> doOnShiftItemClicked(shiftMap, mIsKiosk) })

    }
}
