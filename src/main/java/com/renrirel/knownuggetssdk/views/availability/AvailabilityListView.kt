/*
 * Shows a horizontal week calendar above a vertical list with one row per day, where each row is a
 * map holding startTime, endTime and a defaultItem flag. A calendar swipe fills the list with
 * placeholder rows for every day, stores the dates and requests availability for the whole span
 * after a short debounce. Each day map in the response replaces that day's placeholder, and the
 * list is then trimmed to the visible week and sorted by end time. The same list instance is
 * handed to the adapter, so changing it changes what the rows show. Selecting a day scrolls the
 * list to it, and row taps open the create or preference screens.
 */
package com.renrirel.knownuggetssdk.views.availability

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.availability.AvailabilityCreateActivity
import com.renrirel.knownuggetssdk.activities.availability.AvailabilityPreferenceActivity
import com.renrirel.knownuggetssdk.calendarView.HorizontalCalendarView
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils

import availability.AvailabilityAdapter

import snap.CalendarDay

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * The context must be an Activity, because navigation, back presses and switching back from the
 * timer thread all go through the activity property cast.
 */
class AvailabilityListView : RelativeLayout {

    private lateinit var recyclerView: RecyclerView
    /**
     * Kept as a field so scrollToDay can start a smooth scroll on the same manager the
     * RecyclerView uses.
     */
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var backImage: ImageView
    private lateinit var resetLayout: LinearLayout
    private lateinit var addLayout: LinearLayout

    private lateinit var calendarView: HorizontalCalendarView

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    /**
     * Holds the most recently scheduled debounce timer so the next fetchAvailability call can
     * cancel it before it fires.
     */
    private var refreshTimer: Timer? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * init never reads attrs, so passing null here does not change inflation.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, null)
    }

    private var progressLayout: FrameLayout? = null

    private val logTag = "AvailabilityListView"

    /**
     * Date strings of the visible week, which removeUnselectedItems matches against
     * TimeUtils.getDateFromTimeStamp output, so both must use the same format.
     */
    private var weekDates: ArrayList<String>? = ArrayList()
    /**
     * dates and dateMonthModels keep the last swipe's values so onResume can repeat the same
     * request.
     */
    private var dates: ArrayList<String>? = ArrayList()
    private var dateMonthModels: ArrayList<CalendarDay?>? = ArrayList()

    private var adapter: AvailabilityAdapter? = AvailabilityAdapter()
    /**
     * Each map has Long startTime and endTime, and placeholders also carry defaultItem set to
     * true.
     */
    private var availabilityItems = ArrayList<HashMap<String, Any?>>()

    /**
     * Returns the end-time difference narrowed to Int, so ends of 1000 and 400 give 600 and the
     * first map sorts after the second; throws if either map lacks a Long endTime.
     */
    private fun compareByEndTime(
        first: HashMap<String, Any?>?,
        second: HashMap<String, Any?>?
    ): Int {
        val value: Long = (first?.get("endTime") as Long) - (second?.get("endTime") as Long)
        return value.toInt()
    }

    /**
     * Keeps only entries whose start date appears in weekDates, and weekDates must be non-null
     * here.
     */
    private fun removeUnselectedItems(availabilityItems: ArrayList<HashMap<String, Any?>>) {
        val iterator = availabilityItems.iterator()
        while (iterator.hasNext()) {
            if (!weekDates?.contains(TimeUtils.getDateFromTimeStamp(iterator.next()["startTime"] as Long))!!) {
                iterator.remove()
            }
        }
    }

    /**
     * Calls at 0, 300 and 600 ms leave only the last timer alive, and it fires at 1500 ms; the
     * callback body is posted to the UI thread because adapter and view work must not run on the
     * Timer thread.
     */
    fun fetchAvailability(selectedDates: ArrayList<String>?, startTime: Long, endTime: Long) {
        Log.d("availability req", "d ${selectedDates} st $startTime et $endTime")

        showProgress()

        // Cancelling the pending timer means only the last call within 900 ms sends a request
        refreshTimer?.cancel()
        val timer = Timer()
        refreshTimer = timer

        timer.schedule(object : TimerTask() {
            override fun run() {
                // Each call creates its own Timer, and cancelling it after it fires ends that
                // Timer's background thread.
                timer.cancel()
                activity.runOnUiThread {
                    // Binds the current placeholder list before the request so rows show even if
                    // no response arrives.
                    setupAdapterListeners()
                    AvailabilityHelper.requestGetAvailability(
                        context,
                        startTime, endTime,
                        selectedDates, object :
                            AvailabilityRPClistener {
                            override fun onAvailabilityDbFail() {
                                hideProgress()
                                showToast(context.getString(AppResources.string.something_went_wrong))
                            }

                            override fun onAvailabilityRPCresponse(responseMap: HashMap<String, Any?>) {
                                Log.d("availabilityResponse", "$responseMap")
                                hideProgress()
                                // Only values that are maps are treated as day entries, and each
                                // one is merged separately.
                                for (key in responseMap.keys) {
                                    if (responseMap[key] is HashMap<*, *>) {
                                        setAvailableItems(responseMap[key] as HashMap<String, Any?>)
                                    }
                                }
                            }

                            override fun onAvailabilityRemoved(date: String) {
                                removeAvailability(date)
                            }

                        })
                }
            }
        }, 900)


    }

    /**
     * Throws ClassCastException when the view was inflated with a context that is not an Activity.
     */
    val activity: Activity
        get() = context as Activity


    /**
     * Views must be looked up before listeners and the adapter are attached, because the lateinit
     * fields throw if read earlier.
     */
    fun init(context: Context?, attrs: AttributeSet?) {

        val view: View =
            LayoutInflater.from(context).inflate(
                AppResources.layout.view_availability_list,
                this,
                true
            )

        initViews(view)
        setClickListener()
        setSwipetListener()

        setRecyclerView()

    }

    fun initViews(view: View) {

        backImage = view.findViewById(AppResources.id.ivBack)
        resetLayout = view.findViewById(AppResources.id.llReset)

        calendarView = view.findViewById(AppResources.id.hcv)
        recyclerView = view.findViewById(AppResources.id.rvAvailability)
        addLayout = view.findViewById(AppResources.id.llAdd)

        progressLayout = view.findViewById(AppResources.id.flProgress)
        // Progress stays visible from construction until the first response, a failure or the 20
        // second hide.
        showProgress()

    }

    /**
     * Uses the first row's start time only when it lies in the future; a placeholder for today
     * starting at midnight is already past, so no startTime extra is sent.
     */
    fun onAddAvailabilityClicked() {
        if (NetworkUtils.isConnected(context)) {
            val intent = Intent(context, AvailabilityCreateActivity::class.java)
            val defaultTime =
                availabilityItems.getOrNull(0)?.get("startTime") as? Long
            val dateNow = Date().time

            if (defaultTime  !=  null && defaultTime > dateNow){
                intent.putExtra("startTime",defaultTime)

            }

            activity.startActivity(intent)
        } else {
            Toast.makeText(
                context,
                AppResources.string.check_internet_connection,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Repeats the last request from the first day's startTime to the last day's endTime, and does
     * nothing before the first swipe.
     */
    fun onResume() {
        Log.d("availabilityList", "onresume")
        dates?.let {
            if (it.size > 0) {
                fetchAvailability(
                    dates,
                    dateMonthModels?.get(0)!!.startTime,
                    dateMonthModels!![dateMonthModels!!.size - 1]!!.endTime
                )
            }
        }
    }

    /**
     * First drops any entry that has a Boolean defaultItem and starts on the same calendar day as
     * the new map, so a response for that day replaces its placeholder.
     */
    fun setAvailableItems(newAvailableItem: HashMap<String, Any?>) {
        availabilityItems?.let { availabilityItems ->
            val iterator = availabilityItems.iterator()
            while (iterator.hasNext()) {
                val firstItem = iterator.next()
                if (firstItem.containsKey("defaultItem") && firstItem["defaultItem"] is Boolean && firstItem.containsKey("startTime") && firstItem["startTime"] is Long) {
                    val startTime = firstItem["startTime"] as Long
                    if (newAvailableItem.containsKey("startTime") && newAvailableItem["startTime"] is Long) {
                        val newStartTime = newAvailableItem["startTime"] as Long
                        val startTimeCalendar = Calendar.getInstance().apply {
                            timeInMillis = startTime
                        }
                        val newStartTimeCalendar = Calendar.getInstance().apply {
                            timeInMillis = newStartTime
                        }

                        if (TimeUtils.isSameDay(startTimeCalendar, newStartTimeCalendar)) {
                            iterator.remove()
                        }
                    }
                }
            }
            // contains compares maps by content, so an identical map already in the list is not
            // added twice.
            if (!availabilityItems.contains(newAvailableItem))
                availabilityItems.add(newAvailableItem)

            // The index is taken before filtering and sorting.
            val index = availabilityItems.indexOf(newAvailableItem)

            removeUnselectedItems(availabilityItems)

            // Sorting by end time keeps rows in day order, since each day's end time follows its
            // start time.
            availabilityItems.sortWith { first, second -> compareByEndTime(first, second) }
            setupAdapterListeners()
            adapter?.notifyItemChanged(index)
        }
    }

    fun setClickListener() {
        backImage.setOnClickListener {
            activity.onBackPressed()
        }
        resetLayout.setOnClickListener {
        }
        addLayout.setOnClickListener {
            onAddAvailabilityClicked()
        }
    }


    /**
     * Only rebinds the list and the click listener, without fetching.
     */
    fun setData() {
        setupAdapterListeners()
    }

    /**
     * Creates the adapter only if it was cleared, then attaches a vertical layout manager.
     */
    fun setRecyclerView() {
        val a = availabilityItems
        Log.d(logTag, "availibilitSize" + a.size)
        if (adapter == null) {
            adapter = AvailabilityAdapter()
        }
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun setSwipetListener() {

        calendarView.setHorizontalCalendarListener(object :
            HorizontalCalendarView.HorizontalCalendarListener2 {

            override fun onCalendarSwiped(
                dates: java.util.ArrayList<String?>?,
                currentWeekDates: java.util.ArrayList<String?>?
            ) {
            }

            // weekDates must be set before the fetch because filtering in setAvailableItems reads
            // it; the list of days must be non-empty or get(0) throws.
            override fun onCalendarSwiped(
                dates: ArrayList<String>?,
                currentWeekDates: ArrayList<String>?,
                dateMonthModelList: ArrayList<CalendarDay?>?
            ) {

                Log.d("dates", dates.toString() + " cwd: " + currentWeekDates + " dml: " + dateMonthModelList)
                weekDates = currentWeekDates
                // Rebuilds placeholders for every day in the new range, so days missing from the
                // response still show a row.
                buildAvailabilityItems(dateMonthModelList)
                this@AvailabilityListView.dates = dates
                this@AvailabilityListView.dateMonthModels = dateMonthModelList
                fetchAvailability(
                    dates,
                    dateMonthModelList?.get(0)!!.startTime,
                    dateMonthModelList[dateMonthModelList.size - 1]!!.endTime
                )

            }

            override fun onDaySelected(dayDateMonthModel: CalendarDay?) {
                scrollToDay(dayDateMonthModel)
            }
        })
    }


    /**
     * Finds rows whose start date as yyyyMMdd equals the given string and turns them back into
     * placeholders instead of deleting them, so the day keeps its row.
     */
    private fun removeAvailability(map: Any?) {
        Log.d("removeRes", "$map")
        availabilityItems.forEachIndexed { index, hashMap ->
            Log.d(
                "removeRes", "DATE: " + TimeUtils.getDateFromTimeStamp(hashMap["startTime"] as Long, "yyyyMMdd")
            )
            if (map?.equals(TimeUtils.getDateFromTimeStamp(hashMap["startTime"] as Long, "yyyyMMdd"))!!) {
                hashMap["defaultItem"] = true
                Log.d("removeRes", "REM: $map")
                adapter?.notifyItemChanged(index)
            }
        }
    }

    private fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
        // Hide the progress again after 20 seconds even if no response arrived
        Handler(Looper.getMainLooper()).postDelayed({
            hideProgress()
        }, 20000)
    }

    /**
     * Passes the list itself, not a copy, so later changes to availabilityItems reach the adapter.
     */
    private fun setupAdapterListeners() {
        adapter?.setAvailableItems(availabilityItems as ArrayList<Any?>)
        adapter?.setClickListener(object : AvailabilityListClickListener {
            override fun onItemClicked(position: Int, availableItemMap: HashMap<String, Any?>) {

                val myIntet = Intent(context, AvailabilityPreferenceActivity::class.java)
                // The map goes into the intent as a Serializable HashMap, so its values must be
                // serializable too.
                myIntet.putExtra("availabilityItem", availableItemMap)
                activity.startActivity(myIntet)
            }

            override fun onNoPreferenceClicked(availableItemMap: HashMap<String, Any?>) {
                Log.d("nopreference", "" + availableItemMap)
                val myIntet = Intent(context, AvailabilityCreateActivity::class.java)
                if (availableItemMap["startTime"] != null && availableItemMap["startTime"] is Long) {
                    // A row starting before now is rejected; today's midnight placeholder counts
                    // as past once the day has begun.
                    if ((availableItemMap["startTime"] as Long) < Date().time) {
                        showToast(context.getString(AppResources.string.you_cannot_set_availability_for_a_past_date))
                        return
                    }
                    myIntet.putExtra("startTime", availableItemMap["startTime"] as Long)
                }
                activity.startActivity(myIntet)
            }
        })
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds local midnight of the selected day, subtracting 1 from the month because Calendar
     * months start at 0, and missing fields become 0.
     */
    private fun scrollToDay(dayDateMonthModel: CalendarDay?) {
        val c = Calendar.getInstance(Locale.getDefault())
        c[Calendar.YEAR] = dayDateMonthModel?.year?.toInt() ?: 0
        c[Calendar.MONTH] = dayDateMonthModel?.monthNumeric?.toInt()?.minus(1) ?: 0
        c[Calendar.DATE] = dayDateMonthModel?.date?.toInt() ?: 0
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0

        val timeOfDay = c.timeInMillis

        try {
            var selectedPosition = -1

            // Targets i + 1 for the first gap where timeOfDay is after row i's start and at or
            // before row i + 1's start; with rows starting at midnight on days 1, 2 and 3,
            // selecting day 2 gives position 1, while selecting day 1 matches no gap and falls
            // back to 0.
            for (i in 0 until availabilityItems.size) {
                if (i + 1 < availabilityItems.size && timeOfDay > availabilityItems[i]["startTime"] as Long && timeOfDay <= availabilityItems[i + 1]["startTime"] as Long) {
                    selectedPosition = i + 1
                    break
                }
                if (i == availabilityItems.size - 1) {
                    selectedPosition = 0
                }
            }

            if (selectedPosition != -1) {
                val linearScroller = object : LinearSmoothScroller(context) {
                    override fun getVerticalSnapPreference(): Int {
                        // SNAP_TO_START places the target row at the top of the list instead of
                        // scrolling only until it is visible.
                        return SNAP_TO_START
                    }
                }
                linearScroller.targetPosition = selectedPosition
                layoutManager?.startSmoothScroll(linearScroller)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the list and adds one placeholder per calendar day, copying that day's start and end
     * times.
     */
    private fun buildAvailabilityItems(dateMonthList: ArrayList<CalendarDay?>?) {
        availabilityItems?.clear()

        dateMonthList?.forEach {
            availabilityItems?.add(hashMapOf<String, Any?>().also { hashMap ->
                hashMap["startTime"] = it?.startTime
                hashMap["endTime"] = it?.endTime
                hashMap["defaultItem"] = true
            })
        }

    }

    /**
     * Public because the response and failure callbacks and the delayed hide all call it.
     */
    fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    /**
     * Callbacks for AvailabilityHelper, and the date given to onAvailabilityRemoved is compared
     * against yyyyMMdd strings.
     */
    interface AvailabilityRPClistener {
        fun onAvailabilityRPCresponse(responseMap: HashMap<String, Any?>)
        fun onAvailabilityDbFail()
        fun onAvailabilityRemoved(date: String)
    }

    /**
     * Raised by the adapter: onItemClicked opens the preference screen and onNoPreferenceClicked
     * opens the create screen.
     */
    interface AvailabilityListClickListener {
        fun onItemClicked(position: Int, availableItemMap: HashMap<String, Any?>)
        fun onNoPreferenceClicked(availableItemMap: HashMap<String, Any?>)

    }
}
