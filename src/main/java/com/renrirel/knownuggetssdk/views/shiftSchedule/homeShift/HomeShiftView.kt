/*
 * Shows the user's near-term shifts as a horizontally paged card carousel with an empty-state
 * message and a "view all" link. Construction inflates the layout, finds the child views and
 * builds the adapter. It then reads the mirrored preferences asynchronously and, in that callback,
 * starts two shift feeds: cached attendance and fetched shifts. Both feeds merge per-shift maps
 * into mShiftDayList by their "key". Every merge or removal goes through setListInAdapter, which
 * sorts the list, pushes the list and flags to the adapter, and may then open the shift detail
 * screen or the shift-end alarm screen.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.bus.events.HomeShiftClickEvent
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmActivity
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler
import com.renrirel.knownuggetssdk.shiftend.ShiftEndClockOutTrigger
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper
import com.renrirel.knownuggetssdk.utils.recyclerView.DotsIndicatorDecoration
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.model.HomeShiftViewHelper
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HomeShiftView : RelativeLayout {
    private var rvShiftHome: RecyclerView? = null
    private var tvOnGoing: TextView? = null
    private var llEmptyMessage: LinearLayout? = null
    /**
     * Working list behind the carousel; each entry is one shift's field map with its id copied
     * into "key", and setListInAdapter re-sorts it by "startTime" on every refresh.
     */
    private val mShiftDayList: ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Set only by the attendance-cache listener; null hides tvOnGoing, and a non-null value is
     * what checkPendingClockOutTrigger matches shifts against.
     */
    private var mLastCheckedInEvent: AttendanceEvent? = null
    private var mAdapter: HomeShiftAdapter? = null
    /**
     * Both flags stay false until the mirrored preferences resolve, so an adapter refresh before
     * then uses the defaults.
     */
    private var mHideShiftAttendanceView = false
    private var mIsKiosk = false
    private var tvShiftViewAll: TextView? = null

    /**
     * Callback contract used with HomeShiftViewHelper; attendanceEvent defaults to null so
     * fetch-only callers can omit it.
     */
    interface HomeShiftListener {
        fun onShiftDaySuccess(
            shiftDayMap: HashMap<String, Any>?,
            attendanceEvent: AttendanceEvent? = null
        )

        fun onShiftDayFailed()
        fun onShiftRemoved(shiftDayMap: HashMap<String, Any>?)
    }

    constructor(context: Context?) : super(context) {

        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(context, attrs)
    }

    /**
     * Child views must be bound before setRecyclerView, which hands rvShiftHome to the adapter;
     * the shift fetch is deferred into the preferences callback instead.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_shift_home, this, true)
        initView(view)

        // Inside this block `view` is the HomeShiftView itself, not the inflated layout from
        // above.
        this.let { view ->
            PreferenceMirrorHelper.getMirroredPreferences(view.context).continueWith {
                if (it != null && it.isCompleted) {
                    mHideShiftAttendanceView = it.result.hideShiftAttendance
                    mIsKiosk = it.result.isKiosk
                }
                // Runs whether or not the preferences were read, so shifts still load with the
                // default flags when the task yields nothing.
                view.fetchShifts()
            }
        }

        setRecyclerView()
    }

    private fun initView(view: View?) {
        view?.let {
            this.rvShiftHome = it.findViewById(R.id.rvShiftHome)
            this.llEmptyMessage = it.findViewById(R.id.llEmptyMessage)
            this.tvOnGoing = it.findViewById(R.id.tvOnGoing)
            this.tvShiftViewAll = it.findViewById(R.id.tvShiftViewAll)
        }
    }


    /**
     * Registers two listeners. The attendance-cache one records the last check-in and merges with
     * isFromCache = true. The fetch one merges with the default false. Both route removals to
     * doOnShiftRemoved, and neither reacts to failures.
     */
    private fun HomeShiftView.fetchShifts() {
        val dayList = this.shiftDatesToFetch()
        HomeShiftViewHelper.setAttendanceCacheEventListener(
            this.context,
            object :
                HomeShiftListener {
                override fun onShiftDaySuccess(
                    shiftDayMap: HashMap<String, Any>?,
                    attendanceEvent: AttendanceEvent?
                ) {
                    // Stored before doOnShiftSuccess so the setListInAdapter call it triggers sees
                    // the new check-in when looking for a pending clock-out.
                    this@HomeShiftView.mLastCheckedInEvent = attendanceEvent
                    if (this@HomeShiftView.mLastCheckedInEvent == null) {
                        this@HomeShiftView.tvOnGoing?.visibility = View.GONE
                    } else {
                        this@HomeShiftView.tvOnGoing?.visibility = View.VISIBLE
                    }
                    mAdapter?.setAttendanceEvent(mLastCheckedInEvent)
                    mAdapter?.notifyDataSetChanged()
                    Log.d("attendanceId",attendanceEvent?.key+" "+attendanceEvent?.event)
                    doOnShiftSuccess(shiftDayMap, true)
                }

                override fun onShiftDayFailed() {

                }

                override fun onShiftRemoved(shiftDayMap: HashMap<String, Any>?) {
                    doOnShiftRemoved(shiftDayMap)
                }
            }
        )
        HomeShiftViewHelper.getShiftsForHomeView(
            this.context,
            dayList,
            object : HomeShiftListener {
                override fun onShiftDaySuccess(
                    shiftDayMap: HashMap<String, Any>?,
                    attendanceEvent: AttendanceEvent?
                ) {
                    doOnShiftSuccess(shiftDayMap)
                }

                override fun onShiftDayFailed() {
                }

                override fun onShiftRemoved(shiftDayMap: HashMap<String, Any>?) {
                    doOnShiftRemoved(shiftDayMap)
                }
            })
    }

    /**
     * Yields five yyyyMMdd strings in this order: today, yesterday, then today plus 1, 2 and 3
     * days; day 0 adds two entries and days 1 to 3 add one each.
     */
    private fun HomeShiftView.shiftDatesToFetch(): ArrayList<String> {
        val dayList = ArrayList<String>()
        val today = getDay()
        val yesterday = getDay(true)
        for (day in 0..3) {
            when (day) {
                0 -> {
                    dayList.add(today)
                    dayList.add(yesterday)
                }
                else -> {
                    dayList.add(
                        getDay(
                            isNextDay = true,
                            nextDayOf = day
                        )
                    )
                }
            }
        }
        return dayList
    }

    /**
     * True only when both "startTime" and "endTime" are Longs, the end is still in the future, and
     * the end falls on today, tomorrow or the day after; a shift that began yesterday but ends
     * today therefore passes.
     */
    private fun HomeShiftView.isInBetweenThreeDays(shiftDayMap: HashMap<String, Any>?): Boolean {
        if (shiftDayMap != null && shiftDayMap["startTime"] as? Long != null && shiftDayMap["endTime"] as? Long != null) {
            val endTime = shiftDayMap["endTime"] as Long
            if (Date().time > endTime) {
                return false
            }
        } else {
            return false
        }
        val dayList = arrayListOf<String>()
        // Builds today, today + 1 and today + 2; for day 0 isNextDay is false, so getDay returns
        // the current day.
        for (day in 0..2) {
            dayList.add(
                getDay(
                    isNextDay = day > 0,
                    nextDayOf = day
                )
            )
        }

        // Compares on the calendar day of the end time in the device's default time zone, not on
        // the start time.
        val givenDay = shiftDayMap["endTime"]?.let { getDay(ts = it as Long) }
        return dayList.contains(givenDay)
    }

    /**
     * Formats a day as yyyyMMdd. A non-zero ts overrides any previous/next shift. isPreviousDay
     * subtracts a fixed 24 hours, while isNextDay adds nextDayOf calendar days. For example,
     * getDay(isNextDay = true, nextDayOf = 2) gives the date two days from now.
     */
    private fun getDay(
        isPreviousDay: Boolean = false,
        isNextDay: Boolean = false,
        nextDayOf: Int = 0,
        ts: Long = 0
    ): String {
        val c = Calendar.getInstance()
        if (isPreviousDay) {
            c.timeInMillis = c.timeInMillis - (1000 * 60 * 60 * 24)
        } else if (isNextDay) {
            c.timeInMillis = c.timeInMillis
            c.add(Calendar.DATE, nextDayOf)
        }
        // Zero means "no timestamp", so an epoch-zero time can never be formatted through this
        // parameter.
        if (ts != 0L) {
            c.timeInMillis = ts
        }

        // the day is returned as yyyyMMdd
        val split = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.timeInMillis).toString()
            .split("-")
        val year = split[0]
        val month = split[1]
        val day = split[2]
        Log.d("d", year + month + day)
        return year + month + day
    }

    /**
     * Drops every entry whose String "key" equals the removed map's "key"; when the list is
     * already empty nothing happens and the view is not refreshed.
     */
    private fun doOnShiftRemoved(shiftDayMap: java.util.HashMap<String, Any>?) {
        if (mShiftDayList.size > 0) {
            val iterator = mShiftDayList.iterator()
            // Removal goes through the iterator so the list can shrink while it is being walked.
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (shiftDayMap != null && next.containsKey("key")
                    && shiftDayMap.containsKey("key") && next["key"] is String &&
                    shiftDayMap["key"] is String
                ) {
                    if (next["key"] == shiftDayMap["key"]) {
                        iterator.remove()
                    }
                }
            }
            setListInAdapter()
        }
    }

    /**
     * The incoming map is keyed by shift id, and each value is that shift's field map. Cached
     * shifts are always moved to the front, even when they fall outside the three-day window.
     * Fetched shifts replace their existing entry in place, or are appended, but only when they
     * fall inside the window. Positions matter only until setListInAdapter re-sorts the list.
     */
    private fun doOnShiftSuccess(shiftDayMap: java.util.HashMap<String, Any>?, isFromCache: Boolean = false) {
        if (shiftDayMap != null && shiftDayMap.keys.size > 0) {
            for (key in shiftDayMap.keys) {
                // Unchecked cast: a value that is not a HashMap throws here and aborts the rest of
                // the merge.
                val shiftMap = shiftDayMap[key] as HashMap<String, Any>
                // Writing the id into the shift map lets getShiftIndex, doOnShiftRemoved and the
                // clock-out lookup find it later.
                shiftMap["key"] = key
                val index = getShiftIndex(shiftMap)
                if (isInBetweenThreeDays(shiftMap)) {
                    if (isFromCache) {
                        if (index != -1) {
                            mShiftDayList.removeAt(index)
                        }
                        // Removing first and then inserting at 0 keeps a single entry per key.
                        mShiftDayList.add(0, shiftMap)
                    } else {
                        if (index != -1) {
                            mShiftDayList[index] = shiftMap
                        } else {
                            mShiftDayList.add(shiftMap)
                        }
                    }

                } else {
                    if (isFromCache) {
                        if (index != -1) {
                            mShiftDayList.removeAt(index)
                        }
                        mShiftDayList.add(0, shiftMap)
                    }
                }
                // Runs once per shift in the map, so a map with n shifts refreshes the adapter and
                // reruns both launch checks n times.
                setListInAdapter()
            }
        }
    }

    /**
     * Linear scan returning the first position whose String "key" equals the given map's; -1 when
     * there is no match or the given map has no String key.
     */
    private fun getShiftIndex(shiftMap: HashMap<String, Any>?): Int {
        for ((index, map) in mShiftDayList.withIndex()) {
            if (shiftMap != null && shiftMap.containsKey("key") && shiftMap["key"] is String &&
                map.containsKey("key") && map["key"] is String
            ) {
                if (map["key"] as String == shiftMap["key"] as String) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Shows the empty message and hides "view all" exactly when the list is empty. It then
     * re-sorts, re-pushes the list, flags and click handlers to the adapter, and finally runs both
     * launch checks.
     */
    private fun setListInAdapter() {
        if (mShiftDayList.size > 0) {
            llEmptyMessage?.visibility = View.GONE
            tvShiftViewAll?.visibility = View.VISIBLE
        } else {
            llEmptyMessage?.visibility = View.VISIBLE
            tvShiftViewAll?.visibility = View.GONE
        }
        // compareBy puts entries without a Long "startTime" first, and the stable sort keeps ties
        // in their merge order.
        mShiftDayList.sortWith(compareBy { it["startTime"] as? Long })
        mAdapter?.setHomeShiftList(mShiftDayList)
        mAdapter?.setAttendanceEvent(mLastCheckedInEvent)
        mAdapter?.setHideShiftAttendanceView(mHideShiftAttendanceView)
        mAdapter?.setIsKiosk(mIsKiosk)
        // Both a card tap and "view all" post the same HomeShiftClickEvent, leaving navigation to
        // whoever subscribes on the EventBus; "view all" also logs an analytics event first.
        mAdapter?.setOnHomeClickListener(object : HomeShiftAdapter.HomeShiftClickListener {
            override fun onShiftCardClicked() {
                EventBus.getDefault().post(HomeShiftClickEvent())
            }
        })
        tvShiftViewAll?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("category", "v2_sh_shift_view_all")
            Analytics.selectContentAnalytics(
                context,
                bundle
            )
            EventBus.getDefault().post(HomeShiftClickEvent())
        }
        Log.d("shiftDayHomeSize", "" + mShiftDayList.size)
        mAdapter?.notifyDataSetChanged()

        // Open the checked-in shift if a clock-out trigger is pending
        checkPendingClockOutTrigger()

        // Re-launch the alarm screen if a shift end alarm is still pending
        checkUnacknowledgedAlarm()
    }

    /**
     * When a clock-out trigger is pending, opens ShiftDetailActivity
     * for the shift of the last check-in.
     */
    private fun checkPendingClockOutTrigger() {
        if (!ShiftEndClockOutTrigger.isPending) return
        // Needs a known check-in and a loaded list, so an early refresh returns and a later
        // refresh can retry.
        if (mLastCheckedInEvent == null || mShiftDayList.isEmpty()) return

        // The shift id from the check-in is matched against shift keys case-insensitively.
        val checkInShiftId = mLastCheckedInEvent?.shiftId ?: return

        // Find the matching shift in our list
        val shiftMap = mShiftDayList.firstOrNull { shift ->
            shift["key"] is String && (shift["key"] as String).equals(
                checkInShiftId,
                ignoreCase = true
            )
        }

        if (shiftMap != null) {
            // The trigger is consumed only after a matching shift is found, so a refresh before
            // that shift arrives leaves it pending.
            if (ShiftEndClockOutTrigger.consumeIfPending()) {
                Log.d("HomeShiftView", "Auto-navigating to ShiftDetail for clock-out: shiftId=$checkInShiftId")
                try {
                    val shiftListItem = ShiftListItem()
                    shiftListItem.key = shiftMap["key"] as? String
                    shiftListItem.authorId = shiftMap["authorId"] as? String
                    shiftListItem.authorName = shiftMap["authorName"] as? String
                    // Missing or non-Long numeric fields fall back to 0L rather than failing the
                    // conversion.
                    shiftListItem.createdAt = shiftMap["createdAt"] as? Long ?: 0L
                    shiftListItem.date = shiftMap["date"] as? Long ?: 0L

                    try {
                        shiftListItem.events = shiftMap["events"] as? HashMap<String, Any>
                    } catch (_: Exception) {
                    }
                    try {
                        shiftListItem.durationMin = shiftMap["durationMin"] as? Long ?: 0L
                    } catch (_: Exception) {
                    }
                    try {
                        shiftListItem.availableSlots = shiftMap["availableSlots"] as? Long ?: 0L
                    } catch (_: Exception) {
                    }
                    try {
                        shiftListItem.shiftMap = shiftMap
                    } catch (_: Exception) {
                    }

                    shiftListItem.locationId = shiftMap["locationId"] as? String
                    shiftListItem.endTime = shiftMap["endTime"] as? Long ?: 0L
                    shiftListItem.location = shiftMap["location"] as? String
                    shiftListItem.notes = shiftMap["notes"] as? String
                    shiftListItem.role = shiftMap["role"] as? String
                    shiftListItem.startTime = shiftMap["startTime"] as? Long ?: 0L
                    shiftListItem.userId = shiftMap["userId"] as? String

                    // "shiftDay" may arrive as either a String or a Long, and each type fills its
                    // own field.
                    if (shiftMap["shiftDay"] is String) {
                        shiftListItem.shiftDay = shiftMap["shiftDay"] as String
                    }
                    if (shiftMap["shiftDay"] is Long) {
                        shiftListItem.shiftDayLong = shiftMap["shiftDay"] as Long
                    }
                    // An absent or non-Boolean "isCheckedIn" marks the item as a first clock-in.
                    if (shiftMap["isCheckedIn"] is Boolean) {
                        shiftListItem.isCheckedIn = shiftMap["isCheckedIn"] as Boolean
                    } else {
                        shiftListItem.isFirstClockin = true
                    }

                    val args = Bundle()
                    args.putSerializable("shiftListItem", shiftListItem)
                    args.putString("userId", Helper.getUserUid(context))
                    args.putBoolean("isFromSuperHome", true)
                    args.putBoolean("isKiosk", mIsKiosk)

                    // Started for a result with request code 202. When the context is not an
                    // Activity, nothing is launched even though the trigger was already consumed.
                    val intent = Intent(context, ShiftDetailActivity::class.java)
                    intent.putExtras(args)
                    (context as? Activity)?.startActivityForResult(
                        intent,
                        202
                    )
                } catch (e: Exception) {
                    Log.e("HomeShiftView", "Error auto-navigating to ShiftDetail", e)
                }
            }
        }
    }

    /**
     * Check if there's an unacknowledged shift end alarm in preferences
     * and, if so, re-launch the alarm activity.
     */
    private fun checkUnacknowledgedAlarm() {
        try {
            // Runs on every list refresh, so each refresh re-checks the stored alarm state and may
            // relaunch the alarm screen.
            if (!ShiftEndAlarmScheduler.isAlarmPending(context)) return

            // Skip if already clocked out
            if (ShiftEndAlarmScheduler.isAlreadyClockedOut(context)) return

            // Check if the alarm data is still valid (not expired)
            val prefs = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)
            // Missing preferences read as 0 or an empty string, which the guard below treats as no
            // usable alarm.
            val shiftEndTime = prefs.getLong("pref_key_shift_end_time", 0L)
            val shiftId = prefs.getString("pref_key_shift_id", "") ?: ""
            val shiftDay = prefs.getString("pref_key_shift_day", "") ?: ""
            val checkInId = prefs.getString("pref_key_check_in_id", "") ?: ""
            val snoozeCount = prefs.getInt("pref_key_snooze_count", 0)

            // Only re-launch while the shift end time hasn't passed
            if (shiftEndTime <= 0 || shiftId.isEmpty() || System.currentTimeMillis() >= shiftEndTime) return

            Log.d("HomeShiftView", "Unacknowledged alarm — re-launching alarm screen: shiftId=$shiftId")

            // User and organization fall back to empty strings so the intent extras are never
            // null.
            val userId = Helper.getUserUid(context) ?: ""
            val organization = DataUtils.getOrganization(context) ?: ""

            val alarmIntent = Intent(context, ShiftEndAlarmActivity::class.java).apply {
                putExtra("extra_shift_end_time", shiftEndTime)
                putExtra("extra_snooze_count", snoozeCount)
                putExtra("extra_is_exact_end_time", false)
                putExtra("extra_shift_id", shiftId)
                putExtra("extra_shift_day", shiftDay)
                putExtra("extra_check_in_id", checkInId)
                putExtra("extra_user_id", userId)
                putExtra("extra_organization", organization)
                // NEW_TASK lets the start succeed from a non-Activity context; CLEAR_TOP brings an
                // existing alarm activity in the task to the top instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(alarmIntent)
        } catch (e: Exception) {
            Log.e("HomeShiftView", "Error checking unacknowledged alarm", e)
        }
    }

    /**
     * A horizontal LinearLayoutManager combined with a PagerSnapHelper makes each swipe settle on
     * a single card, and the dots decoration is drawn beneath the cards.
     */
    private fun setRecyclerView() {
        mAdapter = HomeShiftAdapter()
        mAdapter?.setHomeShiftList(mShiftDayList)
        // The adapter receives the same list object that later merges mutate, plus the
        // RecyclerView it is attached to.
        mAdapter?.setShiftRecyclerView(rvShiftHome)
        rvShiftHome?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvShiftHome?.addItemDecoration(
            DotsIndicatorDecoration(
                5,
                7,
                10,
                Color.parseColor("#c4c4c4"),
                Color.parseColor("#51525a")
            )
        )
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rvShiftHome)
        rvShiftHome?.adapter = mAdapter
    }
}
