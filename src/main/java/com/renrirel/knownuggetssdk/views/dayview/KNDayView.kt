/*
 * Shows a strip of calendar days, loads each day's form reminder feeds and lists the feeds for the
 * chosen day under category filter chips. A calendar swipe calls updateDates, which resets all
 * state, records the fetch time, requests the whole range and registers one listener per day
 * through DayViewHelper. Those listener callbacks add or remove feeds in feedMap, keyed by each
 * day's start timestamp, and redraw the list when the selected day is affected. Picking a day or a
 * category narrows what the adapter shows. Tapping an item builds a FormViewActivity intent and
 * launches it through resultLauncher. The companion lastFetchTime is shared by every instance and
 * lets onResume reload stale data.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import snap.CalendarDay
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.calendarView.NewHorizontalCalendarView
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.categories.KNCategories
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData
import databinding.DayViewBinding
import java.util.Calendar

class KNDayView : ConstraintLayout {

    /**
     * Set in initView before setupViews runs, because setupViews and addCategory already touch
     * binding.categoriesView.
     */
    private lateinit var binding: DayViewBinding
    private var dayViewAdapter: DayViewAdapter? = null
    /**
     * Keys are the startTimestamp of a calendar day, stamped onto each feed in getEachDayList.
     * Each list is kept in ascending remAt order by addListInMap.
     */
    private val feedMap = HashMap<Long, ArrayList<DayViewFeed>>()
    /**
     * After any reset, "All" is the first entry, followed by each distinct non-empty loc value as
     * its feeds arrive.
     */
    private val categories = ArrayList<CategoriesData>()
    /**
     * 0 means no day has been chosen yet, so updateDates has nothing to unselect in the calendar.
     */
    private var selectedDate = 0L
    /**
     * Holds the last list received from a three-argument swipe, so refreshDayView can reload the
     * same range. While this is null, refreshing loads nothing.
     */
    private var dateMonthModels: ArrayList<CalendarDay>? = null
    /**
     * Reapplied every time showFeedsForDay redraws, so the filter survives day changes. resetData
     * sets it back to null.
     */
    private var selectedCategory: CategoriesData? = null

    /**
     * The host must assign this before items are tapped. While it is null, openForm builds the
     * intent but nothing is launched.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        binding = DayViewBinding.inflate(inflater, this, true)
        setupViews()
    }

    /**
     * Starts a new form when respId is empty and passes the UserForm built here. Otherwise it
     * opens the existing response for editing and passes the response extras instead.
     */
    private fun openForm(dayView: DayViewFeed) {
        val form = UserForm()
        form.key = dayView.Id
        form.name = dayView.name
        form.isFromLocation = (dayView.locId.isNotEmpty())
        form.remindCompleteBy = dayView.respAt
        form.remindedAt = dayView.remAt
        val intent = Intent(context, FormViewActivity::class.java)
        intent.putExtra("form_id", dayView.Id)
        intent.putExtra("is_new", dayView.respId.isEmpty())

        intent.putExtra("attachmentForm", false)

        intent.putExtra("dayViewData", dayView)

        if (dayView.respId.isNotEmpty()) {
            intent.putExtra("formResponseId", dayView.respId)
            intent.putExtra("editedFormResponseKey", dayView.respId)
            // form_response_id and form_timestamp both carry respAt as a String, while
            // formSubmittedAt carries the same value as a Long.
            intent.putExtra("form_response_id", dayView.respAt.toString())
            intent.putExtra("form_timestamp", dayView.respAt.toString())
            intent.putExtra("formSubmittedAt", dayView.respAt)
            intent.putExtra("form_name", dayView.name)
            intent.putExtra("userId", dayView.respUId)
            intent.putExtra("is_new", false)
            intent.putExtra("is_edit", true)
            intent.putExtra("is_my_responses", true)
            intent.putExtra("isReceivedForm", false)
        } else {
            intent.putExtra("user_form", form)
        }

        resultLauncher?.launch(intent)
    }

    /**
     * Pass true after a filter comes back empty, so the chips stay visible and another category
     * can be picked. Pass false when the day itself has no feeds, which also hides the chips.
     */
    private fun setEmptyView(ignoreFilterHide: Boolean) {
        binding.emptyView.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        if (!ignoreFilterHide) binding.categoriesView.visibility = View.GONE
    }


    companion object {
        /**
         * Companion state shared by all KNDayView instances. It is written by updateDates and
         * setLastDataFetched, and 0 tells onResume that nothing has been fetched yet.
         */
        private var lastFetchTime = 0L

        fun getLastDataFetched(): Long = lastFetchTime

        fun setLastDataFetched(value: Long) {
            lastFetchTime = value
        }
    }

    /**
     * The host has to call this itself. It reloads only when a fetch has happened and more than
     * 300000 ms have passed since then: a fetch at 1,000,000 followed by a resume at 1,250,000
     * does nothing, while a resume at 1,400,000 reloads.
     */
    fun onResume() {
        if (lastFetchTime != 0L && System.currentTimeMillis() - lastFetchTime > 300000) {
            refreshDayView()
        }
    }

    /**
     * addCategory makes the chips visible, then setEmptyView(false) hides them again, so the view
     * starts empty with no chips.
     */
    private fun setupViews() {
        addCategory("All")
        setupAdapter()
        setListeners()
        setEmptyView(false)
    }

    /**
     * Passes false to updateDates, so the current selection and header are kept. It then stops the
     * swipe spinner and hands a fresh "All" category to the chip view.
     */
    private fun refreshDayView() {
        dateMonthModels?.let { dateModels ->
            if (!dateModels.isEmpty())
                updateDates(dateModels, false)
        }
        binding.swipeRefreshLayout.isRefreshing = false
        binding.categoriesView.onFilterSelected(createAllCategory(), true)
    }

    private fun setupAdapter() {
        dayViewAdapter = DayViewAdapter()
        binding.recyclerView.adapter = dayViewAdapter

        dayViewAdapter?.itemClickedListener = object : DayViewAdapter.ItemClickedListener {

            // The adapter reports here whether its filtered result is empty, and the view switches
            // between the empty state and the list.
            override fun onFilterApplied(isFilterEmpty: Boolean) {
                if (isFilterEmpty) {
                    setEmptyView(true)
                } else {
                    showFeedList()
                }
            }

            override fun onItemClicked(dayView: DayViewFeed) {
                openForm(dayView)
            }
        }

        binding.categoriesView.categorySelectListener = object : KNCategories.CategorySelectListener {
            // Stored so showFeedsForDay can reapply the category after the list is rebuilt for
            // another day.
            override fun onCategorySelected(category: CategoriesData) {
                selectedCategory = category
                filterByCategory(category)
            }
        }
    }

    private fun setListeners() {
        binding.calendarView.setHorizontalCalendarListener(object :
            NewHorizontalCalendarView.HorizontalCalendarListener {

            // This two-argument overload is left empty. Only the overload that also passes
            // CalendarDay models loads data.
            override fun onCalendarSwiped(
                dates: ArrayList<String>,
                currentWeekDates: ArrayList<String>
            ) {
            }

            // Reads only from the cached feedMap, so picking a day starts no new request.
            override fun onDaySelected(dayDateMonthModel: CalendarDay) {
                selectedDate = dayDateMonthModel.startTimestamp
                updateHeader(dayDateMonthModel.startTimestamp)
                showFeedsForDay(dayDateMonthModel.startTimestamp)
            }

            override fun onCalendarSwiped(
                dates: ArrayList<String>,
                currentWeekDates: ArrayList<String>,
                dateMonthModelList: ArrayList<CalendarDay>
            ) {
                dateMonthModels = dateMonthModelList
                updateDates(dateMonthModelList, true)
            }
        })
        binding.swipeRefreshLayout.setOnRefreshListener { refreshDayView() }
    }

    private fun showFeedList() {
        binding.recyclerView.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        binding.categoriesView.visibility = View.VISIBLE
    }

    private fun filterByCategory(category: CategoriesData) {
        // The adapter's filter gets an empty string for "All" and the category name otherwise.
        if (category.name == "All") {
            dayViewAdapter?.filter?.filter("")
        } else {
            dayViewAdapter?.filter?.filter(category.name)
        }
    }

    private fun addCategory(category: String) {
        // Duplicate names and empty strings are ignored. Each accepted name rebinds the whole chip
        // list, and "All" is the only entry created already selected.
        val exists = categories.firstOrNull { it.name == category }
        if (exists == null && category.isNotEmpty()) {
            val categoryData = CategoriesData()
            categoryData.name = category
            if (category == "All") categoryData.isSelected = true
            categories.add(categoryData)
            binding.categoriesView.visibility = View.VISIBLE
            binding.categoriesView.bindData(categories)
        }
    }

    /**
     * Unlike addListInMap, this redraws the selected day whether or not the removed feed belongs
     * to it.
     */
    private fun removeListInMap(dayViewFeed: DayViewFeed) {
        if (feedMap.containsKey(dayViewFeed.currentDay)) {
            val feeds = feedMap[dayViewFeed.currentDay]
            // Removal uses removeIf on API N and above, and removeAll below it. The selected day is
            // redrawn either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                feeds?.removeIf { existingFeed -> existingFeed.key.equals(dayViewFeed.key) }
            } else {
                feeds?.removeAll { existingFeed -> existingFeed.key.equals(dayViewFeed.key) }
            }
        }
        showFeedsForDay(selectedDate)
    }

    private fun showFeedsForDay(currentDay: Long) {
        // The adapter is cleared first, so a day without feeds leaves no rows from the previously
        // shown day.
        dayViewAdapter?.clearFeedList()
        val feeds = feedMap[currentDay]
        if (feeds == null || feeds.isEmpty()) {
            setEmptyView(false)
            return
        }
        showFeedList()
        binding.recyclerView.visibility = View.VISIBLE
        // The list handed over is the one stored in feedMap for that day.
        dayViewAdapter?.setFeedList(feeds)
        dayViewAdapter?.notifyDataSetChanged()
        binding.recyclerView?.scrollToPosition(0)
        binding.emptyView.visibility = View.GONE
        selectedCategory?.let { category ->
            binding.categoriesView.setSelectCategory(category)
            filterByCategory(category)
        }
    }

    /**
     * No callback is passed here. Feeds reach this view only through the per-day listeners
     * registered in getEachDayList.
     */
    private fun loadDayList(startTimeStamp: Long, endTimeStamp: Long) {
        val dayViewHelper = DayViewHelper()
        dayViewHelper.requestDayList(context, startTimeStamp, endTimeStamp)
    }

    /**
     * dateMonthModelList must not be empty because index 0 is read. refreshDayView checks this,
     * but the swipe path does not. The requested range runs from the first day's startTimestamp to
     * the last day's endTimestamp.
     */
    private fun updateDates(
        dateMonthModelList: ArrayList<CalendarDay>,
        isFromCallendarSwipe: Boolean
    ) {
        resetData()
        lastFetchTime = System.currentTimeMillis()
        val startTimeStamp = dateMonthModelList[0].startTimestamp
        val endTimeStamp = dateMonthModelList[dateMonthModelList.size - 1].endTimestamp
        loadDayList(startTimeStamp, endTimeStamp)
        for (dateMonthModel in dateMonthModelList) {
            val dateInString =
                dateMonthModel.year + dateMonthModel.month + dateMonthModel.date
            getEachDayList(dateInString, dateMonthModel.startTimestamp)
        }
        // Only a swipe moves the selection. It goes to today if today is in the list, otherwise to
        // the first day, and the previously selected calendar entry is unselected first.
        if (isFromCallendarSwipe) {
            val todayIndex = dateMonthModelList.indexOfFirst { it.isToday }
            if (todayIndex == -1) {
                if (selectedDate != 0L) {
                    val selectedDateIndex =
                        binding.calendarView.calendarList.firstOrNull { it.startTimestamp == selectedDate }
                    selectedDateIndex?.isSelected = false
                }
                selectedDate = dateMonthModelList[0].startTimestamp
                updateHeader(dateMonthModelList[0].startTimestamp)
                val selectedDateIndex =
                    binding.calendarView.calendarList.firstOrNull { it.startTimestamp == dateMonthModelList[0].startTimestamp }
                // Only this branch marks the new day selected and redraws the calendar.
                selectedDateIndex?.isSelected = true
                binding.calendarView.refreshCalendar()
            } else {
                if (selectedDate != 0L) {
                    val selectedDateIndex =
                        binding.calendarView.calendarList.firstOrNull { it.startTimestamp == selectedDate }
                    selectedDateIndex?.isSelected = false
                }
                selectedDate = dateMonthModelList[todayIndex].startTimestamp
                updateHeader(dateMonthModelList[todayIndex].startTimestamp)
            }

            // For a seven-day list, index 3 is the middle day. A week that crosses a month
            // boundary therefore shows the month that holds at least four of its days.
            if (dateMonthModelList.size > 4) {
                binding.monthTextView.text = dateMonthModelList[3].monthName
            }
        }
    }

    private fun createAllCategory(): CategoriesData {
        val data = CategoriesData()
        data.name = "All"
        return data
    }

    private fun updateHeader(dateInMs: Long) {
        val headerDate = formatHeaderDate(dateInMs)
        binding.headerTextView.text = headerDate
        Log.d("DAYVIEW_TEST", "Header: ${dateInMs}")
    }

    /**
     * The weekday name is passed to getTodayOrTomorrow together with the timestamp, and its result
     * goes before the comma, with the English date string after it.
     */
    private fun formatHeaderDate(mills: Long): String {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(mills)
        val dayOfWeek = cal[Calendar.DAY_OF_WEEK]
        val dayOfWeekStr = TimeUtils.getDayName(context, dayOfWeek)
        val todayOrTomorrow = TimeUtils.getTodayOrTomorrow(context, mills, dayOfWeekStr)
        val dateInString = TimeUtils.getDateStringFromTimestampEnglish(mills)
        return "$todayOrTomorrow, $dateInString"
    }

    /**
     * Called before every range load. It drops all cached feeds, chips and the category selection,
     * then rebuilds the chips with only "All".
     */
    private fun resetData() {
        dayViewAdapter?.clearFeedList()
        feedMap.clear()
        categories.clear()
        dayViewAdapter?.notifyDataSetChanged()
        selectedCategory = null
        addCategory("All")
        binding.categoriesView.bindData(categories)
        binding.emptyView.visibility = View.VISIBLE
    }

    /**
     * Registers one "formReminders" listener per day. Each callback sets currentDay to that day's
     * start timestamp, so map keys always match calendar days. Deletion and failure callbacks are
     * ignored.
     */
    private fun getEachDayList(dateInString: String, startTimeStamp: Long) {
        val dayViewHelper = DayViewHelper()
        dayViewHelper.getDayListByType(
            context,
            dateInString,
            "formReminders",
            object : DayViewHelper.DayListCallback {
                override fun onDayListChanged(dayViewFeed: DayViewFeed) {
                    dayViewFeed.currentDay = startTimeStamp
                    addListInMap(dayViewFeed)
                }

                override fun onDayListRemoved(dayViewFeed: DayViewFeed) {
                    dayViewFeed.currentDay = startTimeStamp
                    removeListInMap(dayViewFeed)
                }

                override fun onDayListSuccess(dayViewFeed: DayViewFeed) {
                    dayViewFeed.currentDay = startTimeStamp
                    addListInMap(dayViewFeed)
                }

                override fun onDayListDeleted(dayViewFeed: DayViewFeed) {}

                override fun onDayListFailure() {}
            })
    }

    /**
     * Works as an upsert: any feed with the same key is removed, then the new one is inserted
     * before the first feed with a larger remAt. For remAt values [100, 200, 300], a new feed at
     * 200 goes to index 2, after the existing 200. A feed at 400 finds no larger value, gets -1
     * and is appended.
     */
    private fun addListInMap(dayViewFeed: DayViewFeed) {
        if (feedMap.containsKey(dayViewFeed.currentDay)) {
            val feeds = feedMap[dayViewFeed.currentDay]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                feeds?.removeIf { existingFeed -> existingFeed.key.equals(dayViewFeed.key) }
            } else if (feeds != null) {
                // If no key matches, the loop leaves index equal to feeds.size, and the size check
                // below skips the removal.
                var index = 0
                for (feed in feeds) {
                    if (feed.key.equals(dayViewFeed.key)) {
                        break
                    }
                    index++
                }
                if (index != -1 && index < feeds.size) feeds.removeAt(index)
            }

            // keep each day's list ordered by reminder time
            var indexToAdd: Int? = feeds?.indexOfFirst { it.remAt > dayViewFeed.remAt }

            if (indexToAdd == -1) {
                feeds?.add(dayViewFeed)
            } else {
                if (indexToAdd != null)
                    feeds?.add(indexToAdd, dayViewFeed)
            }
        } else {
            val feedList = ArrayList<DayViewFeed>()
            feedList.add(dayViewFeed)
            feedMap[dayViewFeed.currentDay] = feedList
        }

        // Redraws only when the feed's day matches the selected day according to
        // TimeUtils.isSameDay.
        if (TimeUtils.isSameDay(dayViewFeed.currentDay, selectedDate)) {
            showFeedsForDay(selectedDate)
        }
        // A non-null loc becomes a filter chip, but addCategory skips empty and repeated names.
        dayViewFeed.loc?.let { addCategory(it) }
    }

}
