/*
 * Shows shift and leave rows in a RecyclerView, where each row is a string-keyed map and any map
 * containing "leaveType" is drawn with the leave layout. The host pushes the list, attendance
 * event, hide flag, kiosk flag and click listener through the setters. onBindViewHolder reads
 * those fields at bind time and hands them to HomeShiftVH or HomeShiftLeaveVH, so setters take
 * effect at the next bind. Each card's width is the screen width minus 37 dp, and the screen width
 * is measured once and cached.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.utils.UIUtils
import java.util.ArrayList
import java.util.HashMap

class HomeShiftAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One map per row; getItemCount and both bind paths read this list directly by position.
     */
    var mHomeShiftList = ArrayList<HashMap<String, Any>>()
    /**
     * Zero means not yet measured; the first onCreateViewHolder replaces it with the screen width,
     * and later holders reuse that value.
     */
    var mShiftRecyclerViewWidth: Int? = 0
    var mShiftRecyclerViewHeight: Int? = 0
    var mHomeShiftClickListener: HomeShiftClickListener? = null
    var mAttendanceEvent: AttendanceEvent? = null
    var mHideShiftAttendanceView = false
    var mIsKiosk: Boolean = false

    var mShiftRecyclerView: RecyclerView? = null
    /**
     * These codes come from getItemViewType, and onCreateViewHolder picks a layout by comparing
     * against them.
     */
    val TYPE_LEAVE = 1
    val TYPE_SHIFT = 0

    override fun getItemCount(): Int {
        Log.d("homeShiftSize", "" + mHomeShiftList?.size)
        return mHomeShiftList.size
    }


    /**
     * Only the presence of the key matters, not its value: a map with "leaveType" mapped to any
     * object gives TYPE_LEAVE, and every other map gives TYPE_SHIFT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mHomeShiftList[position] != null) {
            val shiftMap = mHomeShiftList[position]
            when {
                shiftMap.containsKey("leaveType") -> TYPE_LEAVE
                else ->
                    TYPE_SHIFT
            }

        } else
            TYPE_SHIFT
    }

    /**
     * Dispatches on the holder's class, so each row gets the binder that matches the layout made
     * for its view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeShiftVH) {
            holder.setItem(
                mHomeShiftList[position],
                mAttendanceEvent,
                mHideShiftAttendanceView,
                mIsKiosk,
                mHomeShiftClickListener
            )
        } else if (holder is HomeShiftLeaveVH) {
            holder.setLeaveItem(
                mHomeShiftList[position],
                mAttendanceEvent,
                mHideShiftAttendanceView,
                mIsKiosk,
                mHomeShiftClickListener
            )
        }
    }

    /**
     * Function to convert dp to px
     */
    private fun Context.dpToPx(dp: Float): Float {
        // Multiplies by display density, e.g. 37 dp at density 2.0 gives 74 px.
        return (dp * resources.displayMetrics.density)
    }
    /**
     * Create the view holder for a leave or a shift item, sized to the screen width
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == TYPE_LEAVE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    AppResources.layout.view_home_shift_leave_item,
                    parent,
                    false
                )

            var layoutParams = view.layoutParams
            // The screen width is fetched only while the cached value is 0, and the cast requires
            // the parent's context to be an Activity.
            if (mShiftRecyclerViewWidth != null && mShiftRecyclerViewWidth == 0) {
                mShiftRecyclerViewWidth = UIUtils.getScreenWidth(view.context as Activity)
                Log.d("shiftRvWidth", "" + mShiftRecyclerViewWidth)

            }
            if (mShiftRecyclerViewHeight != null && mShiftRecyclerViewHeight == 0) {
                // In the leave branch the height is copied only while still 0, whereas the shift
                // branch below overwrites it on every creation.
                mShiftRecyclerViewHeight = layoutParams.height
                Log.d("shiftRvWidth", "" + mShiftRecyclerViewWidth)
            }
            // Worked example: at a 1080 px screen and density 3.0, 37 dp is 111 px, so the card
            // gets 969 px.
            val thirtyDp = view.context.dpToPx(37f).toInt()
            // The !! throws if the cached width has been set to null.
            layoutParams.width = mShiftRecyclerViewWidth?.minus(thirtyDp)!!

            view.layoutParams = layoutParams
            HomeShiftLeaveVH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    AppResources.layout.view_home_shift_item,
                    parent,
                    false
                )

            var layoutParams = view.layoutParams
            if (mShiftRecyclerViewWidth != null && mShiftRecyclerViewWidth == 0) {
                mShiftRecyclerViewWidth = UIUtils.getScreenWidth(view.context as Activity)
                Log.d("shiftRvWidth", "" + mShiftRecyclerViewWidth)

            }
            mShiftRecyclerViewHeight = layoutParams.height
            val thirtyDp = view.context.dpToPx(37f).toInt()
            layoutParams.width = mShiftRecyclerViewWidth?.minus(thirtyDp)!!

            view.layoutParams = layoutParams
            HomeShiftVH(view)
        }


    }


    fun setAttendanceEvent(attendanceEvent: AttendanceEvent?) {
        mAttendanceEvent = attendanceEvent
    }

    //set hideShiftAttendanceView
    fun setHideShiftAttendanceView(hideShiftAttendanceView: Boolean) {
        mHideShiftAttendanceView = hideShiftAttendanceView

    }


    /**
     * Both holder types call this when their card is tapped.
     */
    interface HomeShiftClickListener {
        fun onShiftCardClicked()
    }


    /**
     * Stores the caller's list itself, not a copy, so later changes to that same list are seen on
     * the next count or bind.
     */
    fun setHomeShiftList(homeShiftList: ArrayList<HashMap<String, Any>>) {
        mHomeShiftList = homeShiftList
    }

    /**
     * Set the shift card click listener
     */
    fun setOnHomeClickListener(homeShiftClickListener: HomeShiftClickListener) {
        mHomeShiftClickListener = homeShiftClickListener
    }

    fun setIsKiosk(isKiosk: Boolean) {
        mIsKiosk = isKiosk
    }

    fun setShiftRecyclerView(shiftRecyclerView: RecyclerView?) {
        mShiftRecyclerView = shiftRecyclerView
    }


}
