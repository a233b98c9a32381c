/*
 * Binds one leave map to a card, showing the formatted start date and the leave type, plus a
 * half-day label when one is present. A tap calls the adapter's click listener first and then logs
 * an analytics selection with the category "SuperHomeShiftList".
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Calendar
import java.util.HashMap

class HomeShiftLeaveVH(itemView: View) : RecyclerView.ViewHolder(itemView) {


    private val mTvShiftDate: TextView
    private val mTvShiftLeaveType: TextView
    private val cvShiftHomeLeaveItem: CardView
    private val SHIFT_HOME_BACK = 202

    /**
     * The views are looked up once per holder and reused on every rebind.
     */
    init {
        mTvShiftDate = itemView.findViewById(AppResources.id.tvLeaveDate)
        mTvShiftLeaveType = itemView.findViewById(AppResources.id.tvLeaveType)
        cvShiftHomeLeaveItem = itemView.findViewById(AppResources.id.cvShiftHomeLeaveItem)

    }

    fun setLeaveItem(
        shiftMap: HashMap<String, Any>?,
        attendanceEvent: AttendanceEvent?,
        mHideShiftAttendanceView: Boolean,
        mIsKiosk: Boolean,
        homeShiftClickListener: HomeShiftAdapter.HomeShiftClickListener?
    ) {

        // "startTime" must be epoch milliseconds stored as a Long; any other stored type makes
        // this cast throw, and a missing key skips the date.
        val attendanceDate = shiftMap?.get("startTime") as Long?
        if (attendanceDate != null) {
            val shiftCalendar = Calendar.getInstance()
            shiftCalendar.timeInMillis = attendanceDate
            // Formats, for example, a January 5th timestamp as "Mon, Jan 05", depending on the
            // weekday and locale.
            val stringTime = TimeUtils.getFormattedDate(attendanceDate, "EEE, MMM dd")

            mTvShiftDate.text = stringTime

        }

        mTvShiftLeaveType.text = leaveType(shiftMap)


        // A new listener is set on each bind, so the tap always uses the listener passed in for
        // the current row.
        cvShiftHomeLeaveItem.setOnClickListener(View.OnClickListener {

            homeShiftClickListener?.onShiftCardClicked()
            val bundle = Bundle()
            bundle.putString("category", "SuperHomeShiftList")
            Analytics.selectContentAnalytics(itemView?.context, bundle)

        })

    }


    /**
     * Joins the two parts with one space even when either is empty: "Sick" with "am" gives "Sick "
     * plus the AM string, and a map with neither key gives " ". Non-String values count as absent.
     */
    private fun leaveType(shiftMap: HashMap<String, Any>?): String {

        var leaveType = ""

        var halfDayLeaveType = ""
        shiftMap?.let { leaveMap ->
            if (leaveMap.get("leaveType") != null && leaveMap.get("leaveType") is String) {
                leaveType = leaveMap.get("leaveType") as String
            }
            if (leaveMap.get("halfDayLeaveType") != null && leaveMap.get("halfDayLeaveType") is String) {
                halfDayLeaveType = leaveMap.get("halfDayLeaveType") as String
                halfDayLeaveType = getHalfDayLeaveType(halfDayLeaveType)
            }
        }
        return "$leaveType $halfDayLeaveType"

    }


    /**
     * Only an exact lowercase "am" or "pm" maps to a string resource, so "AM" or any other value
     * yields "".
     */
    private fun getHalfDayLeaveType(halfDayLeaveType: String): String {
        return if (halfDayLeaveType == "am") {
            itemView.context.getString(AppResources.string.leave_type_am)
        } else if (halfDayLeaveType == "pm") {
            itemView.context.getString(AppResources.string.leave_type_pm)
        } else {
            ""
        }
    }
}
